package tags;

import app.audio.MixMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Builds ID3v2.3 tags for exported MP3 files.
 */
public final class Id3Tags {
    /**
     * A tag holding the metadata's non-null fields: title, artist, album, year, and the cover file
     * as the front-cover picture. Empty when there is nothing to tag.
     */
    public static byte[] buildTag(MixMetadata metadata) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        text(frames, "TIT2", metadata.title);
        text(frames, "TPE1", metadata.artist);
        text(frames, "TALB", metadata.album);
        text(frames, "TYER", metadata.year);
        File cover = metadata.coverPath != null ? new File(metadata.coverPath) : null;
        if (cover != null && cover.isFile()) {
            byte[] image = Files.readAllBytes(cover.toPath());
            // Encoding 0, MIME type, picture type 3 (front cover), empty description
            String mime = image.length > 0 && (image[0] & 255) == 0x89 ? "image/png" : "image/jpeg";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0);
            body.write(mime.getBytes(StandardCharsets.ISO_8859_1));
            body.write(new byte[] {0, 3, 0});
            body.write(image);
            frame(frames, "APIC", body.toByteArray());
        }
        if (frames.size() == 0) {
            return new byte[0];
        }
        int size = frames.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[] {'I', 'D', '3', 3, 0, 0});
        // The tag size is synchsafe: 7 bits a byte
        for (int shift = 21; shift >= 0; shift -= 7) {
            tag.write((size >> shift) & 0x7F);
        }
        frames.writeTo(tag);
        return tag.toByteArray();
    }

    /** A text frame in UTF-16 with byte order mark (encoding 1). */
    private static void text(ByteArrayOutputStream frames, String id, String value) throws IOException {
        if (value != null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(1);
            body.write(value.getBytes(StandardCharsets.UTF_16));
            frame(frames, id, body.toByteArray());
        }
    }

    private static void frame(ByteArrayOutputStream frames, String id, byte[] body) throws IOException {
        frames.write(id.getBytes(StandardCharsets.ISO_8859_1));
        int size = body.length;
        frames.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        frames.write(body);
    }
}
