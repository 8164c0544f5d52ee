/*
 * Stand-in for the telephony backend, used by tests: draws the pictures the server hands out for
 * directory entries (and a user's initial profile picture) as small PNGs, without AWT: a coloured
 * square (colour from the seed) with a lighter disc in the middle.
 * Start: java -cp <classes> standin.StandInServer [port]   (see StandInServer)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() { }

    static byte[] avatar(String seed, int size) {
        int h = seed == null ? 0 : seed.hashCode();
        int r = 64 + (h & 0x7F), g = 64 + ((h >> 8) & 0x7F), b = 64 + ((h >> 16) & 0x7F);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            double c = (size - 1) / 2.0, rad = size * 0.3;
            byte[] row = new byte[1 + 3 * size];
            for (int y = 0; y < size; y++) {
                row[0] = 0; // filter: none
                for (int x = 0; x < size; x++) {
                    boolean disc = (x - c) * (x - c) + (y - c) * (y - c) <= rad * rad;
                    row[1 + 3 * x] = (byte) (disc ? (r + 255) / 2 : r);
                    row[2 + 3 * x] = (byte) (disc ? (g + 255) / 2 : g);
                    row[3 + 3 * x] = (byte) (disc ? (b + 255) / 2 : b);
                }
                z.write(row);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(size);
            d.writeInt(size);
            d.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
