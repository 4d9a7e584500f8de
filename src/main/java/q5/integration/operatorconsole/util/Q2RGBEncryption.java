/*
 * Encrypts a command string into a text of capital letters: Cyrillic letters are first mapped to
 * single-byte codes, then each character is XORed with a key character taken from a rolling
 * position that starts at a random offset. q2RGBEncrypt draws the offset with generateOffset and
 * hands text and offset to xorEncryptEx. That method writes the offset as a four-letter prefix,
 * followed by two letters per encrypted character, so a reader of the output can recover the
 * starting key position.
 */
package q5.integration.operatorconsole.util;

import java.util.Arrays;
import java.util.Random;

public class Q2RGBEncryption {

	/**
	 * Key characters XORed with the text; xorEncryptEx reads them at index 992 plus a rolling
	 * counter.
	 */
	private final static char[] cRGBKey = {
		// TODO: <<<<< РЕАЛЬНЫЙ КЛЮЧ ТУТ
	};

	/** Зашифровать строку встроенным способом */
	public static String q2RGBEncrypt(String command) {

		// Each call draws a new offset, so the same command gives different output across calls;
		// the offset travels in the first four output characters.
		return xorEncryptEx(command, generateOffset());
	}

	/** Создать случайную позицию в диапазоне [0...0x3FF) */
	private static int generateOffset() {

		// nextInt(0x3FF) returns 0 to 1022, so the offset has at most four decimal digits, which
		// is what the four-letter prefix holds.
		return new Random().nextInt(0x3FF);
	}

	/** Преобразовать русский символ в 8-битное значение */
	static char cyr2Code(char aChar)
	{
		// Cyrillic letters map to single-byte codes in 0xA8..0xFF, so the nibble step below keeps
		// them whole; space and any other character return unchanged.
		switch(aChar)
		{
			case '\u0410' : return '\u00C0' ;	case '\u0430' : return '\u00E0' ;
			case '\u0401' : return '\u00A8' ;	case '\u0411' : return '\u00C1' ;	case '\u0431' : return '\u00E1' ;
			case '\u0412' : return '\u00C2' ;	case '\u0432' : return '\u00E2' ;	case '\u0413' : return '\u00C3' ;
			case '\u0433' : return '\u00E3' ;	case '\u0414' : return '\u00C4' ;	case '\u0434' : return '\u00E4' ;
			case '\u0415' : return '\u00C5' ;	case '\u0435' : return '\u00E5' ;	case '\u0416' : return '\u00C6' ;
			case '\u0436' : return '\u00E6' ;	case '\u0417' : return '\u00C7' ;	case '\u0437' : return '\u00E7' ;
			case '\u0418' : return '\u00C8' ;	case '\u0438' : return '\u00E8' ;	case '\u0419' : return '\u00C9' ;
			case '\u0439' : return '\u00E9' ;	case '\u041A' : return '\u00CA' ;	case '\u043A' : return '\u00EA' ;
			case '\u041B' : return '\u00CB' ;	case '\u043B' : return '\u00EB' ;	case '\u041C' : return '\u00CC' ;
			case '\u043C' : return '\u00EC' ;	case '\u041D' : return '\u00CD' ;	case '\u043D' : return '\u00ED' ;
			case '\u041E' : return '\u00CE' ;	case '\u043E' : return '\u00EE' ;	case '\u041F' : return '\u00CF' ;
			case '\u043F' : return '\u00EF' ;	case '\u0420' : return '\u00D0' ;	case '\u0440' : return '\u00F0' ;
			case '\u0421' : return '\u00D1' ;	case '\u0441' : return '\u00F1' ;	case '\u0422' : return '\u00D2' ;
			case '\u0442' : return '\u00F2' ;	case '\u0423' : return '\u00D3' ;	case '\u0443' : return '\u00F3' ;
			case '\u0424' : return '\u00D4' ;	case '\u0444' : return '\u00F4' ;	case '\u0425' : return '\u00D5' ;
			case '\u0445' : return '\u00F5' ;	case '\u0426' : return '\u00D6' ;	case '\u0446' : return '\u00F6' ;
			case '\u0427' : return '\u00D7' ;	case '\u0447' : return '\u00F7' ;	case '\u0428' : return '\u00D8' ;
			case '\u0448' : return '\u00F8' ;	case '\u0429' : return '\u00D9' ;	case '\u0449' : return '\u00F9' ;
			case '\u042A' : return '\u00DA' ;	case '\u044A' : return '\u00FA' ;	case '\u042B' : return '\u00DB' ;
			case '\u044B' : return '\u00FB' ;	case '\u042C' : return '\u00DC' ;	case '\u044C' : return '\u00FC' ;
			case '\u042D' : return '\u00DD' ;	case '\u044D' : return '\u00FD' ;	case '\u042E' : return '\u00DE' ;
			case '\u044E' : return '\u00FE' ;	case '\u042F' : return '\u00DF' ;	case '\u044F' : return '\u00FF' ;
			case '\u0020' : return '\u0020' ;
			case'\u0451' : return (char)0x000000B8;
			default:      return aChar;
		}// switch
	}

	private static String xorEncryptEx (String text, int offset)
    {
		char[] inBuf  = new char[3999];
    	char[] outBuf = new char[3999];
    	int i;
		Arrays.fill(inBuf, (char)0);
		Arrays.fill(outBuf, (char)0);
    	// The counter starts at the offset unless the offset exceeds the key length, in which case
    	// it starts at 0.
    	int fKeyCounter = (offset > cRGBKey.length) ? 0 : offset;

    	int aLength = text.length();
		for(i=0; i<aLength; i++) {
			inBuf[i] = (char)(cyr2Code(text.charAt(i))^cRGBKey[992 + fKeyCounter]);

			// The counter wraps at 1024, so key reads run from index 992 through 992 + 1023.
			if(++fKeyCounter == 1024) { fKeyCounter=0; } // If Needed Roll Key
		} // for

    	// Write Offset to OutBuffer
		int x1 = offset%10; offset /= 10; outBuf[3]=(char)(x1+65); // Младший розряд
		int x2 = offset%10; offset /= 10; outBuf[2]=(char)(x2+65); // 2-й розряд
		int x3 = offset%10; offset /= 10; outBuf[1]=(char)(x3+65); // 3-й розряд
		int x4 = offset%10; offset /= 10; outBuf[0]=(char)(x4+65); // Ст. розряд

    	// Translate High and Low Nibble Hex to Chars
    	for(i=0; i<aLength; i++)
    	{
    		// Each XORed value becomes two letters 'A'..'P' from its high and low nibble, starting
    		// at index 4; only the low 8 bits survive, so 0x3C gives "DM".
    		outBuf[2+2+2*i]=(char)(((0x00F0&inBuf[i])>>4)+65);	// Write High Nibble
    		outBuf[3+2+2*i]=(char)((0x000F & inBuf[i])+65);
    	} // for
    	outBuf[2+2+2*i]=0;			// Write Last 0
    	// The String spans all 3999 chars, trailing zeros included.
    	return new String(outBuf);
    }
}
