package com.solnorix.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LrcTest {
    File dir = new File("target/lrc");
    LRC lrc = new LRC();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        dir.mkdirs();
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    // ten silent MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz
    File mp3(String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 10; i++) {
                out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x00});
                out.write(new byte[413]);
            }
        }
        return file;
    }

    // a FLAC stream: STREAMINFO (44.1 kHz, stereo, 16 bit, one second), a title comment, frame bytes
    File flac(String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("fLaC".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[] {0, 0, 0, 34, 0x10, 0, 0x10, 0, 0, 0, 0, 0, 0, 0});
            byte[] packed = BigInteger.valueOf(44100).shiftLeft(44).or(BigInteger.ONE.shiftLeft(41))
                    .or(BigInteger.valueOf(15).shiftLeft(36)).or(BigInteger.valueOf(44100)).toByteArray();
            out.write(packed, packed.length - 8, 8);
            out.write(new byte[16]);
            out.write(new byte[] {(byte) 0x84, 0, 0, 22, 4, 0, 0, 0, 't', 'e', 's', 't', 1, 0, 0, 0, 6, 0, 0, 0,
                    'T', 'I', 'T', 'L', 'E', '='});
            out.write(new byte[4096]);
        }
        return file;
    }

    byte[] cover(String id) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/catalog/covers/" + id + ".png"));
    }

    // Each lyrics source writes its lyrics, and a source without the song hands on to the next
    @Test
    public void eachSourceAndItsFallback() throws Exception {
        lrc.kg("周杰伦 - 晴天", null, dir + "/a.lrc");
        assertTrue(read("a.lrc").contains("[by:kg]\n[00:29.50]故事的小黄花"));
        lrc.kg("周杰伦 - 七里香", null, dir + "/b.lrc");
        assertTrue(read("b.lrc").contains("[by:kgapi]"));
        lrc.kugoulrc("周杰伦 - 稻香", dir + "/c.lrc");
        assertTrue(read("c.lrc").contains("[by:wyy]"));
        lrc.kwlrc("薛之谦 - 演员", dir + "/d.lrc");
        assertEquals("[00:20.30]简单点说话的方式简单点\n[00:25.10]递进的情绪请省略\n", read("d.lrc"));
        lrc.wyylrc("薛之谦 - 演员", dir + "/e.lrc");
        assertFalse(new File(dir, "e.lrc").exists());
        assertEquals(4, lrc.success);
        assertEquals(1, lrc.failure);
    }

    // A cover is fetched (from the next source where one lacks it) and embedded in mp3 and flac,
    // keeping the file's other tags
    @Test
    public void coverFetchedAndEmbedded() throws Exception {
        File mp3 = mp3("a.mp3");
        AudioFile tagged = AudioFileIO.read(mp3);
        tagged.getTagOrCreateAndSetDefault().setField(FieldKey.ARTIST, "周杰伦");
        tagged.commit();
        lrc.qqimg("周杰伦 - 晴天", dir + "/a.png", mp3.getPath());
        assertArrayEquals(cover("186016"), AudioFileIO.read(mp3).getTag().getFirstArtwork().getBinaryData());
        assertEquals("周杰伦", AudioFileIO.read(mp3).getTag().getFirst(FieldKey.ARTIST));
        File flac = flac("b.flac");
        lrc.qqimg("周杰伦 - 七里香", dir + "/b.png", flac.getPath());
        assertArrayEquals(cover("186001"), Files.readAllBytes(new File(dir, "b.png").toPath()));
        assertArrayEquals(cover("186001"), AudioFileIO.read(flac).getTag().getFirstArtwork().getBinaryData());
    }

    // writer fetches the cover and writes album, title, artist and cover; deleteimg removes the cover alone
    @Test
    public void writerTagsAndDeleteimg() throws Exception {
        File mp3 = mp3("c.mp3");
        lrc.writer("薛之谦 - 演员", dir + "/c.png", mp3.getPath(), "绅士", "薛之谦", "wyy");
        Tag tag = AudioFileIO.read(mp3).getTag();
        assertEquals("绅士", tag.getFirst(FieldKey.ALBUM));
        assertEquals("绅士", tag.getFirst(FieldKey.TITLE));
        assertEquals("薛之谦", tag.getFirst(FieldKey.ARTIST));
        assertArrayEquals(cover("32507038"), tag.getFirstArtwork().getBinaryData());
        lrc.deleteimg(mp3.getPath());
        assertNull(AudioFileIO.read(mp3).getTag().getFirstArtwork());
        assertEquals("绅士", AudioFileIO.read(mp3).getTag().getFirst(FieldKey.ALBUM));
    }

    // A share link gives the direct link that its page's address redirects to
    @Test
    public void shareLinkGivesDirectLink() {
        assertEquals("https://www.lanzous.com/dl/i1a2b3c/music-1.1.apk", getline.get("https://www.lanzous.com/i1a2b3c"));
    }
}
