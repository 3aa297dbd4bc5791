/*
 * Trims a video without re-encoding. initViews sets both bars to the entity's duration in
 * milliseconds and points the VideoView at the file. Each user drag keeps the range ordered, seeks
 * the preview and refreshes the range text. save turns the range into microseconds, picks a free
 * target name and runs cut on the IO executor, posting the outcome back to the main thread. cut
 * drives a MediaExtractor over all tracks and feeds its samples straight into a MediaMuxer.
 * onSaved then either re-enables Save or scans the new file and finishes with its path.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.format.TimeFormatter;
import app.resources.R;
import app.thread.ExecutorPools;
import app.util.MainHandler;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import common.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts a part out of a video: two bars choose the start and the end, the preview jumps to the
 * chosen point, and Save copies the samples between them (from the key frame before the start)
 * into a new MP4 next to the original, without re-encoding. The new path is returned as the
 * result's "path" extra.
 */
public class VideoCutActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    public static final String EXTRA_ENTITY = "entity";
    public static final String EXTRA_PATH = "path";

    private ImageEntity entity;
    private VideoView preview;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private View saveButton;
    private int duration;

    public static void open(Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra(EXTRA_ENTITY, entity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        entity = getIntent() == null ? null : getIntent().getParcelableExtra(EXTRA_ENTITY);
        // Without an entity, or when its file is gone, there is nothing to cut, so the screen
        // closes at once.
        if (entity == null || !new File(entity.getPath()).isFile()) {
            finish();
            return true;
        }
        return super.readIntent(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        setTitle(R.string.video_cut_title);
        preview = rootView.findViewById(R.id.video_cut_preview);
        startBar = rootView.findViewById(R.id.video_cut_start);
        endBar = rootView.findViewById(R.id.video_cut_end);
        rangeText = rootView.findViewById(R.id.video_cut_range);
        saveButton = rootView.findViewById(R.id.video_cut_save);
        // The duration is cast to int and used as the max of both bars, so one progress unit is
        // one millisecond; the end bar starts at the full length, so the first range is the whole
        // video.
        duration = (int) entity.getDuration();
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(v -> save());
        preview.setVideoPath(entity.getPath());
        showRange();
    }

    private void showRange() {
        rangeText.setText(getString(R.string.video_cut_range,
                TimeFormatter.formatTime(startBar.getProgress()), TimeFormatter.formatTime(endBar.getProgress())));
        // An empty range, where the end equals the start, cannot be saved.
        saveButton.setEnabled(endBar.getProgress() > startBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made by setProgress below come back here with fromUser false and return at once,
        // so moving one bar never echoes back into the other.
        if (!fromUser) {
            return;
        }
        // The start always stays before the end.
        if (bar == startBar && progress > endBar.getProgress()) {
            endBar.setProgress(progress);
        } else if (bar == endBar && progress < startBar.getProgress()) {
            startBar.setProgress(progress);
        }
        // The preview follows whichever bar moved, in the same milliseconds the bars use.
        preview.seekTo(progress);
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void save() {
        // The bars are in milliseconds and the extractor works in microseconds, so a start of 2500
        // ms becomes 2,500,000 us.
        long startUs = startBar.getProgress() * 1000L;
        long endUs = endBar.getProgress() * 1000L;
        File target = targetFile(new File(entity.getPath()));
        // Save stays off while the cut runs, so a second tap cannot start another cut; only a
        // failure turns it back on.
        saveButton.setEnabled(false);
        ExecutorPools.getIoExecutor().execute(() -> {
            boolean ok;
            try {
                cut(entity.getPath(), target.getAbsolutePath(), startUs, endUs);
                ok = true;
            } catch (IOException | RuntimeException e) {
                // A failed cut may leave a partial file behind, so it is removed before the
                // failure is reported.
                target.delete();
                ok = false;
            }
            boolean success = ok;
            MainHandler.getInstance().post(() -> onSaved(success, target));
        });
    }

    private void onSaved(boolean success, File target) {
        // The result can arrive after the user has left, and a finishing screen gets no toast and
        // no result.
        if (isFinishing()) {
            return;
        }
        if (!success) {
            saveButton.setEnabled(true);
            ToastUtil.show(this, R.string.video_cut_failed);
            return;
        }
        // Scanning makes the new file known to the media store, so galleries can list it.
        MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
        ToastUtil.show(this, getString(R.string.video_cut_saved, target.getAbsolutePath()));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, target.getAbsolutePath()));
        finish();
    }

    /** name_cut.mp4 next to the source, numbered when taken. */
    private static File targetFile(File source) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or whose only dot is its first character, keeps the whole name as
        // its base.
        String base = dot > 0 ? name.substring(0, dot) : name;
        File file = new File(source.getParentFile(), base + "_cut.mp4");
        // Example: for clip.mov it tries clip_cut.mp4, then clip_cut(1).mp4, clip_cut(2).mp4 and
        // so on, until a name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(source.getParentFile(), base + "_cut(" + i + ").mp4");
        }
        return file;
    }

    /** Copies every track's samples between startUs and endUs into a new MP4. */
    static void cut(String sourcePath, String targetPath, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            muxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any track declares, so
            // one buffer can hold any sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected and added, so audio, video and any other track are all
                // kept; trackMap turns the extractor's index into the muxer's.
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(sourcePath);
                // The rotation hint has to be set before muxer.start(), which is why it is read
                // here, ahead of any writing.
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                retriever.release();
            }
            // The copy begins at the sync sample at or before startUs, because compressed video
            // can only be decoded from a key frame; the output may therefore start a little
            // earlier than the chosen point.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstSampleUs = -1;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // A negative size means the input has ended; a sample past endUs on any track ends
                // the copy for all tracks.
                if (size < 0 || time > endUs) {
                    break;
                }
                if (firstSampleUs < 0) {
                    firstSampleUs = time;
                }
                info.offset = 0;
                info.size = size;
                // Times are shifted so the output starts at zero: if the key frame sits at
                // 4,000,000 us, that sample gets 0, and one at 4,500,000 us gets 500,000.
                info.presentationTimeUs = time - firstSampleUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // Nothing written means an empty range; this exception makes save delete the file and
            // report a failure.
            if (firstSampleUs < 0) {
                throw new IOException("no samples in range");
            }
            muxer.stop();
        } finally {
            // The muxer is still null when setDataSource or the muxer constructor threw, so only
            // one that was created gets released.
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
