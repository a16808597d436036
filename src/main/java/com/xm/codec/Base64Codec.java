/*
 * Encodes bytes to Base64 text with '=' padding and decodes such text back, using two lookup
 * tables filled once in the static block. encode emits four characters per three-byte group, then
 * pads a one- or two-byte remainder. decode first squeezes out spaces, tabs, CR and LF and
 * requires a multiple of four characters. It returns null for any character outside the alphabet,
 * for padding anywhere but the end of the last group, or for non-zero leftover bits before
 * padding. Null input gives null from both methods.
 */
package com.xm.codec;

/**
 * Base64编码解码
 * 
 *
 */
public final class Base64Codec
{
    /**
     * Base64编码码表
     */
    private static final char[] ENCODE_TABLE = new char[64];

    /** Base64解码表 */
    private static final byte[] DECODE_TABLE = new byte[128];
    /**
     * Every slot starts at -1, so any character the loops below don't set is invalid. The loops
     * give A-Z the values 0-25, a-z 26-51 and 0-9 52-61.
     */
    static
    {
        for (int i = 0; i < 128; i++)
        {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; --i)
        {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; --i)
        {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; --i)
        {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        
        // 初始化码表
        for (int i = 0; i <= 25; i++)
        {
            // ENCODE_TABLE is the inverse of DECODE_TABLE, mapping 0-63 back to the same 64
            // characters.
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; ++i, ++j)
        {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++)
        {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
    
    /**
     * 检查是否是base64字母表中的字符
     * @param octect
     * @return 
     */
    private static boolean isValidBase64Char(char octect)
    {
        // The < 128 test comes first so that a non-ASCII char never indexes past the 128-entry
        // table.
        return octect < 128 && DECODE_TABLE[octect] != -1;
    }
    
    /**
     * Base64编码
     * 
     * @param data
     *            byte数组
     * @return base64编码后的字符串
     */
    public static String encode(byte[] data)
    {
        // 无效参数检查
        if (data == null)
        {
            return null;
        }   
        int i = 0, j = 0;
        // len1 counts bits. len2 is the number of full 24-bit groups, and leftOver is 0, 8 or 16.
        int len1 = data.length << 3;
        // 特殊处理长度为0的情况
        if (len1 == 0)
        {
            return "";
        }
        int len2 = len1 / 24;
        int leftOver = len1 % 24;
        int k = 0;
        // One four-character block per full group plus one for any remainder. For example, 5 bytes
        // give 40 bits: one full group and 16 bits left over, so 8 characters.
        char[] out = new char[((leftOver == 0) ? len2 : len2 + 1) << 2];
        for (i = 0; i < len2; i++)
        {
            byte byte1 = data[j++];
            byte byte2 = data[j++];
            byte byte3 = data[j++];
            // For a negative byte, >> copies the sign bit into the top, and XOR with 0xc0 clears
            // those two copied bits before the byte cast, so l is the top six bits in 0..63. For
            // example, byte 0xFF gives 63. m and n do the same for the top four bits of byte2 and
            // the top two bits of byte3.
            byte l = (byte) ((byte1 & ~0x7f) == 0 ? (byte1 >> 2) : ((byte1 >> 2) ^ 0xc0));
            byte m = (byte) ((byte2 & ~0x7f) == 0 ? (byte2 >> 4) : ((byte2 >> 4) ^ 0xf0));
            byte n = (byte) ((byte3 & ~0x7f) == 0 ? (byte3 >> 6) : ((byte3 >> 6) ^ 0xfc));
            out[k++] = ENCODE_TABLE[l];
            // Joins the low two bits of byte1 with the top four bits of byte2. << binds tighter
            // than |, so the shift happens first.
            out[k++] = ENCODE_TABLE[m | (byte1 & 0x3) << 4];
            // Joins the low four bits of byte2 with the top two bits of byte3. The fourth
            // character takes the low six bits of byte3.
            out[k++] = ENCODE_TABLE[((byte2 & 0xf) << 2 | n)];
            out[k++] = ENCODE_TABLE[byte3 & 0x3f];
        }
        // 处理剩下不足24bit的bit
        if(leftOver == 8)
        {
            // A single trailing byte gives two characters plus two '='. For example, 65 splits
            // into 16 and 16, giving "QQ==".
            byte byte3 = data[j];
            byte l = (byte) ((byte3 & ~0x7f) == 0 ? (byte3 >> 2) : ((byte3 >> 2) ^ 0xc0));
            out[k++] = ENCODE_TABLE[l];
            out[k++] = ENCODE_TABLE[((byte3 & 0x3) << 4)];
            out[k++] = '=';
            out[k++] = '=';
        }
        else if(leftOver == 16)
        {
            // Two trailing bytes give three characters, the last with its two low bits zero, then
            // one '='.
            byte byte1 = data[j++];
            byte byte2 = data[j++];
            byte l = (byte) ((byte1 & ~0x7f) == 0 ? (byte1 >> 2) : ((byte1 >> 2) ^ 0xc0));
            byte m = (byte) ((byte2 & ~0x7f) == 0 ? (byte2 >> 4) : ((byte2 >> 4) ^ 0xf0));
            out[k++] = ENCODE_TABLE[l];
            out[k++] = ENCODE_TABLE[m | (byte1 & 0x3) << 4];
            out[k++] = ENCODE_TABLE[(byte2 & 0xf) << 2];
            out[k++] = '=';
        }
        return new String(out);
    }
    
    
    /**
     * base64解码
     * 
     * @param base64Data base64字符串
     * @return   解码后byte数组
     */
    public static byte[] decode(String base64Data)
    {
        // 无效参数检查
        if(base64Data == null)
        {
            return null;
        }   
        char[] data = base64Data.toCharArray();
        // removeWhiteSpace compacts data in place and returns the count kept. Entries past that
        // count are never read.
        int len = removeWhiteSpace(data);
        // 如果不是4的倍数，说明这不是有效的base64编码
        if (len % 4 != 0)
        {
            return null;
        }
        // 四字符分组的数量
        int rawDataLen = len / 4;
        // 特殊处理len为0的情况
        if (rawDataLen == 0)
        {
            // Empty or whitespace-only input decodes to an empty array, not null.
            return new byte[0];
        }
        // Room for three bytes per group. Padded input is later copied into a shorter array.
        byte[] decodedData = new byte[rawDataLen * 3];
        byte byte1;
        byte byte2;
        byte byte3;
        byte byte4;
        int encodeIndex = 0;
        int decodeIndex = 0;
        // 最后一组处理需要在循环体之后单独处理
        for (int i = 0; i < rawDataLen - 1; i++)
        {
            // In every group but the last, '=' is rejected like any non-alphabet character, since
            // DECODE_TABLE maps it to -1.
            char base64Char1 = data[encodeIndex++];
            if(!isValidBase64Char(base64Char1))
            {
                return null;
            }
            byte1 = DECODE_TABLE[base64Char1];
            char base64Char2 = data[encodeIndex++];
            if(!isValidBase64Char(base64Char2))
            {
                return null;
            }
            byte2 = DECODE_TABLE[base64Char2];
            char base64Char3 = data[encodeIndex++];
            if(!isValidBase64Char(base64Char3))
            {
                return null;
            }
            byte3 = DECODE_TABLE[base64Char3];
            char base64Char4 = data[encodeIndex++];
            if(!isValidBase64Char(base64Char4))
            {
                return null;
            }
            byte4 = DECODE_TABLE[base64Char4];
            // Table values are 0..63, so the shifts need no sign masking, and the byte cast keeps
            // the low eight bits. For example, "TWFu" gives 19, 22, 5, 46 and the bytes 77, 97,
            // 110.
            decodedData[decodeIndex++] = (byte) (byte1 << 2 | byte2 >> 4);
            decodedData[decodeIndex++] = (byte) ((byte2 & 0xf) << 4 | (byte3 >> 2) & 0xf);
            decodedData[decodeIndex++] = (byte) (byte3 << 6 | byte4);
        }
        char fromBase64Char1 = data[encodeIndex++];
        if(!isValidBase64Char(fromBase64Char1))
        {
            return null;
        }
        byte1 = DECODE_TABLE[fromBase64Char1];
        char fromBase64Char2 = data[encodeIndex++];
        if(!isValidBase64Char(fromBase64Char2))
        {
            return null;
        }
        byte2 = DECODE_TABLE[fromBase64Char2];
        // 处理最后一组需要考虑padding
        char lastBase64Char3 = data[encodeIndex++];
        char lastBase64Char4 = data[encodeIndex++];
        
        // Both last characters are in the alphabet, so the group is full and is finished after the
        // if chain.
        if(isValidBase64Char(lastBase64Char3) && isValidBase64Char(lastBase64Char4))
        {
            byte3 = DECODE_TABLE[lastBase64Char3];
            byte4 = DECODE_TABLE[lastBase64Char4];
        }
        else if(isPadding(lastBase64Char3) && isPadding(lastBase64Char4))
        {
            // With "==" only one byte was encoded, so the low four bits of the second character
            // must be zero. For example, "QQ==" gives 16 and 16, passes, and decodes to the single
            // byte 65.
            if ((byte2 & 0xf) != 0) // 不是有效的base64编码
                return null;
            // Holds the full bytes of earlier groups plus one. decodeIndex already equals
            // (rawDataLen - 1) * 3 here.
            byte[] tmp = new byte[(rawDataLen - 1) * 3 + 1];
            System.arraycopy(decodedData, 0, tmp, 0, (rawDataLen - 1) * 3);
            tmp[decodeIndex] = (byte) (byte1 << 2 | byte2 >> 4);
            return tmp;
        }
        else if(!isPadding(lastBase64Char3) && isPadding(lastBase64Char4))
        {
            // With a single '=' two bytes were encoded, so the low two bits of the third character
            // must be zero.
            byte3 = DECODE_TABLE[lastBase64Char3];
            // 解码第3个byte末尾应该补上的00位
            if ((byte3 & 0x3) != 0) // 不是有效的BASE64
                return null;
            byte[] tmp = new byte[(rawDataLen - 1) * 3 + 2];
            System.arraycopy(decodedData, 0, tmp, 0, (rawDataLen - 1) * 3);
            tmp[decodeIndex++] = (byte) (byte1 << 2 | byte2 >> 4);
            tmp[decodeIndex] = (byte) (((byte2 & 0xf) << 4) | ((byte3 >> 2) & 0xf));
            return tmp;
        }
        else
        {
            // Any other mix, such as '=' followed by a letter, is invalid.
            return null;
        }
        // Reached only when the last group had no padding.
        decodedData[decodeIndex++] = (byte) (byte1 << 2 | byte2 >> 4);
        decodedData[decodeIndex++] = (byte) ((byte2 & 0xf) << 4 | (byte3 >> 2) & 0xf);
        decodedData[decodeIndex] = (byte) (byte3 << 6 | byte4);
        return decodedData;
    }


    /**
     * 判断是否是填充字节
     * @param base64Char 需要判断的字符
     * @return
     */
    private static boolean isPadding(char base64Char)
    {
        return base64Char == '=';
    }

    /**
     * 从字节数组中移除空格
     * 
     * @param data
     * @return
     */
    private static int removeWhiteSpace(char[] data)
    {
        // Keeps the non-whitespace chars in order at the front of data, overwriting the caller's
        // array, and returns how many were kept.
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++)
        {
            if (!isWhiteSpace(data[i]))
            {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    /**
     * 判断是否包含空白字符
     * 
     * @param octet
     * @return
     */
    private static boolean isWhiteSpace(char octet)
    {
        // Only space, CR, LF and tab count. Other characters such as form feed reach the alphabet
        // check and make decode return null.
        return (octet == 0x20 || octet == 0xd || octet == 0xa || octet == 0x9);
    }

}
