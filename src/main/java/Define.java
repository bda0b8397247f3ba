/**
 * A static initializer builds a local table of eight short triples on class load.
 */
class Define
{
	static
	{
		short[][] ss = { { 31, 174, 506 }, { 31, 174, 506 }, { 30, 113, 275 }, { 30, 335, 167 }, { 30, 550, 53 }, { 30, 542, 511 },
				{ 30, 781, 391 }, { 30, 1006, 280 } };
	}
}
