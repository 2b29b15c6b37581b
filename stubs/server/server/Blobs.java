// Part of the stand-in for the app's back-end server (see BackendServer): makes the small files that its
// data file names (images, a PDF, a video and an audio file, a micro-app zip, web pages), so that no
// binary file is kept in the project.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

final class Blobs {

    private Blobs() {
    }

    /** The bytes described by one entry of the data file's "files". */
    static byte[] make(JSONObject spec) throws Exception {
        if (spec.has("png")) {
            return png(spec.getInt("w"), spec.getInt("h"), Integer.parseInt(spec.getString("png"), 16));
        } else if (spec.has("pdf")) {
            return pdf(spec.getString("pdf"));
        } else if (spec.has("mp4")) {
            return mp4(spec.getInt("mp4"));
        } else if (spec.has("mp3")) {
            return mp3(spec.getInt("mp3"));
        } else if (spec.has("zip")) {
            return zip(spec.getJSONObject("zip"));
        }
        return spec.getString("text").getBytes(StandardCharsets.UTF_8);
    }

    static String contentType(String name, JSONObject spec) {
        if (spec != null && spec.has("type")) {
            return spec.optString("type");
        }
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".mov")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 20 100 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length " + stream.length() + ">>\nstream\n" + stream + "\nendstream",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An MP4 file (ftyp and a movie header) of the given length in seconds, with no tracks. */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftypisom");
        d.writeInt(0x200);
        d.writeBytes("isommp41");
        d.writeInt(8 + 108);
        d.writeBytes("moov");
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0);            // version and flags
        d.writeInt(0);            // creation time
        d.writeInt(0);            // modification time
        d.writeInt(1000);         // time scale
        d.writeInt(1000 * seconds);
        d.writeInt(0x00010000);   // rate 1.0
        d.writeShort(0x0100);     // volume 1.0
        d.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]);
        d.writeInt(1);            // next track id
        return out.toByteArray();
    }

    /** frames silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono), 26 ms each. */
    static byte[] mp3(int frames) {
        byte[] out = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            out[417 * i] = (byte) 0xff;
            out[417 * i + 1] = (byte) 0xfb;
            out[417 * i + 2] = (byte) 0x90;
            out[417 * i + 3] = (byte) 0xc4;
        }
        return out;
    }

    /** A zip of the named text files, with fixed times so that its checksum stays the same. */
    static byte[] zip(JSONObject entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Iterator<String> it = entries.keys(); it.hasNext();) {
                String name = it.next();
                ZipEntry e = new ZipEntry(name);
                e.setTime(1714644000000L);
                z.putNextEntry(e);
                z.write(entries.getString(name).getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
