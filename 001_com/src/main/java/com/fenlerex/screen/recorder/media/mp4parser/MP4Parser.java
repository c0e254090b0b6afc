package com.fenlerex.screen.recorder.media.mp4parser;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.core.MovieInfo;

/**
 * Reads an MP4's box tree (moov, trak, mdia, minf, stbl) and gathers the movie length and the
 * first video track's sample and key-frame times into a MovieInfo.
 */
public class MP4Parser {
    private MovieInfo movieInfo;

    public static class ParserException extends IOException {
        public ParserException(String message) {
            super(message);
        }

        public ParserException(Throwable cause) {
            super(cause);
        }
    }

    public void parseFile(String path) throws ParserException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            parse(file.getChannel());
        } catch (ParserException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new ParserException(e);
        }
    }

    /** The descriptor is read from its start and left open. */
    public void parseFileDescriptor(FileDescriptor fd) throws ParserException {
        try {
            parse(new FileInputStream(fd).getChannel());
        } catch (ParserException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new ParserException(e);
        }
    }

    public MovieInfo getMovieInfo() {
        return movieInfo;
    }

    private void parse(FileChannel channel) throws IOException {
        movieInfo = null;
        long end = channel.size();
        for (long pos = 0; pos + 8 <= end; ) {
            ByteBuffer header = read(channel, pos, 16);
            long size = header.getInt() & 0xffffffffL;
            String type = fourCC(header);
            int headerSize = 8;
            if (size == 1) {
                size = header.getLong();
                headerSize = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerSize || pos + size > end) {
                throw new ParserException("bad box " + type + " at " + pos);
            }
            if ("moov".equals(type)) {
                parseMoov(read(channel, pos + headerSize, (int) (size - headerSize)));
                return;
            }
            pos += size;
        }
        throw new ParserException("no moov box");
    }

    private static ByteBuffer read(FileChannel channel, long pos, int length) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate((int) Math.min(length, channel.size() - pos));
        while (buf.hasRemaining() && channel.read(buf, pos + buf.position()) > 0) {
        }
        buf.flip();
        return buf;
    }

    private static String fourCC(ByteBuffer buf) {
        byte[] b = new byte[4];
        buf.get(b);
        return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The children of a container: each one's type and content, in order. */
    private interface BoxVisitor {
        void visit(String type, ByteBuffer content) throws ParserException;
    }

    private static void children(ByteBuffer container, BoxVisitor visitor) throws ParserException {
        while (container.remaining() >= 8) {
            int start = container.position();
            long size = container.getInt() & 0xffffffffL;
            String type = fourCC(container);
            if (size == 1) {
                size = container.getLong();
            } else if (size == 0) {
                size = container.limit() - start;
            }
            int headerSize = container.position() - start;
            if (size < headerSize || start + size > container.limit()) {
                throw new ParserException("bad box " + type);
            }
            ByteBuffer content = container.duplicate();
            content.limit((int) (start + size));
            visitor.visit(type, content.slice());
            container.position((int) (start + size));
        }
    }

    private void parseMoov(ByteBuffer moov) throws ParserException {
        final MovieInfo info = new MovieInfo();
        children(moov, (type, content) -> {
            if ("mvhd".equals(type)) {
                int version = content.get();
                content.position(version == 1 ? 20 : 12);
                long timescale = content.getInt() & 0xffffffffL;
                long duration = version == 1 ? content.getLong() : content.getInt() & 0xffffffffL;
                info.duration = timescale == 0 ? 0 : duration * 1000000L / timescale;
            } else if ("trak".equals(type) && info.videoTrack == null) {
                parseTrak(content, info);
            }
        });
        movieInfo = info;
    }

    /** Fills the info from a track only if its handler is video. */
    private void parseTrak(ByteBuffer trak, MovieInfo info) throws ParserException {
        final ByteBuffer[] boxes = new ByteBuffer[5]; // mdhd, hdlr, stts, stss, stsz
        final String[] names = {"mdhd", "hdlr", "stts", "stss", "stsz"};
        BoxVisitor collect = new BoxVisitor() {
            @Override
            public void visit(String type, ByteBuffer content) throws ParserException {
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals(type)) {
                        boxes[i] = content;
                    }
                }
                if ("mdia".equals(type) || "minf".equals(type) || "stbl".equals(type)) {
                    children(content, this);
                }
            }
        };
        children(trak, collect);
        if (boxes[0] == null || boxes[1] == null || boxes[2] == null) {
            return;
        }
        boxes[1].position(8);
        if (!"vide".equals(fourCC(boxes[1]))) {
            return;
        }
        ByteBuffer mdhd = boxes[0];
        int version = mdhd.get();
        mdhd.position(version == 1 ? 20 : 12);
        MovieInfo.Track track = new MovieInfo.Track();
        track.timescale = mdhd.getInt();
        MovieInfo.TrackInfo trackInfo = new MovieInfo.TrackInfo();
        trackInfo.duration = version == 1 ? mdhd.getLong() : mdhd.getInt() & 0xffffffffL;
        if (track.timescale <= 0) {
            throw new ParserException("bad timescale");
        }

        // stts: runs of (sample count, delta)
        ByteBuffer stts = boxes[2];
        stts.position(4);
        int runs = stts.getInt();
        int total = 0;
        for (int i = 0; i < runs; i++) {
            total += stts.getInt(8 + i * 8);
        }
        track.sampleTimes = new long[total];
        long time = 0;
        int n = 0;
        for (int i = 0; i < runs; i++) {
            int count = stts.getInt(8 + i * 8);
            long delta = stts.getInt(12 + i * 8) & 0xffffffffL;
            for (int k = 0; k < count; k++) {
                track.sampleTimes[n++] = time * 1000000L / track.timescale;
                time += delta;
            }
        }
        // stss: 1-based numbers of the key frames
        if (boxes[3] != null) {
            ByteBuffer stss = boxes[3];
            int count = stss.getInt(4);
            track.syncSampleTimes = new long[count];
            for (int i = 0; i < count; i++) {
                int sample = stss.getInt(8 + i * 4) - 1;
                if (sample < 0 || sample >= total) {
                    throw new ParserException("bad sync sample " + (sample + 1));
                }
                track.syncSampleTimes[i] = track.sampleTimes[sample];
            }
        }
        // stsz: one size for all samples, or a size each
        if (boxes[4] != null && trackInfo.duration > 0) {
            ByteBuffer stsz = boxes[4];
            long sampleSize = stsz.getInt(4) & 0xffffffffL;
            int count = stsz.getInt(8);
            long bytes = sampleSize * count;
            for (int i = 0; sampleSize == 0 && i < count; i++) {
                bytes += stsz.getInt(12 + i * 4) & 0xffffffffL;
            }
            trackInfo.bitrate = (int) (bytes * 8 * track.timescale / trackInfo.duration);
        }
        info.videoTrack = track;
        info.trackInfo = trackInfo;
    }
}
