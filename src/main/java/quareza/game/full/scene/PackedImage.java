/*
 * Unpacks a packed image stream into one byte per pixel. The constructor reads a big-endian header
 * of width, height, format and word count, then that many 16-bit words, closes the stream and
 * decodes at once. The packed words are then dropped, leaving only the pixels and size for the
 * getters.
 */
package quareza.game.full.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class PackedImage
{
    int width;
    int height;
    int format;
    short data[];
    byte pixels[];

    public PackedImage(InputStream stream)
        throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        width = in.readInt();
        height = in.readInt();
        format = in.readInt();
        int i = in.readInt();
        data = new short[i];
        for(int j = 0; j < i; j++)
            data[j] = in.readShort();

        in.close();
        decodePixels();
    }

    private void decodePixels()
    {
        // Decoding stops once width × height bytes are written, taking one packed word per step.
        pixels = new byte[width * height];
        int i = 0;
        int j = 0;
        int k = 0;
        do
        {
            if(j >= pixels.length)
                break;
            switch(format)
            {
            case 1:
                // Format 1 gives 16 pixels per word, highest bit first, each either 0 or 255.
                short bits = data[i++];
                for(k = 15; k >= 0; k--)
                    pixels[j++] = (byte)(((bits >> k) & 0x1) * 255);

                break;

            case 4:
                short nibbles = data[i++];
                // Format 4 gives four 4-bit values moved into the high nibble; for example, 0x1234
                // gives 0x10, 0x20, 0x30 and 0x40.
                pixels[j++] = (byte)((nibbles >> 12 << 4) & 0xff);
                pixels[j++] = (byte)((nibbles >> 8 << 4) & 0xff);
                pixels[j++] = (byte)((nibbles >> 4 << 4) & 0xff);
                pixels[j++] = (byte)((nibbles >> 0 << 4) & 0xff);
                break;

            case 8:
                short bytePair = data[i++];
                pixels[j++] = (byte)((bytePair >> 8) & 0xff);
                pixels[j++] = (byte)((bytePair >> 0) & 0xff);
                break;

            case 5:
                try
                {
                    short rgb = data[i++];
                    // Format 5 gives three 5-bit fields, starting at bit 10, each multiplied by 8,
                    // so 31 becomes 248.
                    pixels[j++] = (byte)((rgb >> 10 << 3) & 0xff);
                    pixels[j++] = (byte)((rgb >> 5 << 3) & 0xff);
                    pixels[j++] = (byte)((rgb >> 0 << 3) & 0xff);
                    break;
                }
                catch(ArrayIndexOutOfBoundsException ignored) { }
                break;
            }
        } while(true);
        data = null;
        System.gc();
    }

    public final byte[] getPixels()
    {
        return pixels;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void darken(int amount)
    {
        if(amount == 0)
            return;
        // Zero pixels are left unchanged; every other pixel drops by amount with byte wraparound,
        // so 16 darkened by 32 reads back as 240 unsigned.
        for(int j = 0; j < pixels.length; j++)
            if(pixels[j] != 0)
                pixels[j] -= amount;

    }
}
