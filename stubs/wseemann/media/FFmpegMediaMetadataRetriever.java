/*
 * Stand-in for wseemann's FFmpegMediaMetadataRetriever, whose served build holds only Android-native
 * libraries. It reads the file for real with jcodec (MP4/MOV containers): the metadata keys the
 * app reads and decoded frames. What jcodec can't read gives null, and the callers' own fallbacks
 * take over.
 */
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FFmpegMediaMetadataRetriever {
    private File file;
    private double seconds;
    private final HashMap<String, String> metadata = new HashMap<>();

    public void setDataSource(String path) {
        file = new File(path);
        metadata.clear();
        try (FileChannelWrapper channel = NIOUtils.readableChannel(file)) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
            List<DemuxerTrack> audio = demuxer.getAudioTracks();
            if (!audio.isEmpty()) {
                metadata.put("audio_codec", codec(audio.get(0).getMeta()));
            }
            DemuxerTrackMeta video = demuxer.getVideoTracks().get(0).getMeta();
            seconds = video.getTotalDuration();
            metadata.put("duration", String.valueOf(Math.round(seconds * 1000)));
            metadata.put("video_width", String.valueOf(video.getVideoCodecMeta().getSize().getWidth()));
            metadata.put("video_height", String.valueOf(video.getVideoCodecMeta().getSize().getHeight()));
            metadata.put("video_codec", codec(video));
            metadata.put("framerate", new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(video.getTotalFrames() / seconds));
            metadata.put("rotate", video.getOrientation().name().substring(2));
        } catch (Exception e) {
            // Not a container jcodec reads: the keys read so far stay, the rest are null.
        }
    }

    private static String codec(DemuxerTrackMeta meta) {
        return meta.getCodec() == null ? null : meta.getCodec().name().toLowerCase(Locale.US);
    }

    public String extractMetadata(String key) {
        return metadata.get(key);
    }

    public Bitmap getFrameAtTime() {
        return getFrameAtTime(0);
    }

    /**
     * The frame shown at timeUs microseconds, or null where the file can't be decoded.
     */
    public Bitmap getFrameAtTime(long timeUs) {
        if (!metadata.containsKey("duration")) {
            return null;
        }
        try (FileChannelWrapper channel = NIOUtils.readableChannel(file)) {
            // A time at or past the end would give the first frame: take the last one instead.
            double second = Math.max(0, Math.min(timeUs / 1e6, seconds - 0.001));
            Picture frame = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(second).getNativeFrame();
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            int width = frame.getCroppedWidth();
            int height = frame.getCroppedHeight();
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Samples are stored as value - 128.
                    int i = 3 * (y * rgb.getWidth() + x);
                    pixels[y * width + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drops the file and what was read of it. Nothing stays open between calls.
     */
    public void release() {
        file = null;
        metadata.clear();
    }
}
