/*
 * Cuts one source video into one or more time ranges and passes them, with optional still-image
 * head and tail segments, to a VideoStitcher that writes a single output file. Callers first call
 * setSourcePath, which probes the duration and display size and resets the cut to the whole file.
 * The range, effect, crop and size setters then shape the job, and start builds one
 * VideoStitcher.VideoSource per range and launches the engine. The running flag makes the range
 * setters and start ignore calls while a job runs; start sets it, and release or the engine's
 * finish, error and output callbacks clear it. Engine callbacks reach the CutListener through the
 * Handler chosen when start ran.
 */
package com.fenlerex.screen.recorder.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.DiskSpaceUtil;
import com.fenlerex.screen.recorder.media.util.MediaFileUtils;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import app.core.TimedOverlay;
import app.core.LoopSegment;
import app.core.SpeedPoint;
import app.core.MediaFrameInfo;
import app.core.TextureSource;
import app.core.ErrorReporter;
import app.core.VideoFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoCutter {

	

    /**
     * Set only by setSourcePath after an existence check; start and the getters rely on it being
     * non-null.
     */
    private String sourcePath;
    private String outputPath;
	/**
	 * Cleared by probeSource when there is no video track or probing throws; setSourcePath returns
	 * it.
	 */
	private boolean sourceValid = true;
    private long duration;
    /**
     * Sum in ms of the lengths of all entries in ranges, kept up to date by addRange and
     * cutByRanges.
     */
    private long cutDuration;
    private boolean running = false;
    private CutListener listener;
    /**
     * Cut ranges as (start, end) in ms within [0, duration]; after setSourcePath there is always
     * at least one entry.
     */
    private final List<Pair<Long, Long>> ranges = new ArrayList<Pair<Long, Long>>();
    private Handler handler;

    private float volume = 1.0f;
    private final List<LoopSegment> frameFilters = new ArrayList<LoopSegment>();
    
    private final List<MediaFrameInfo> audioFilters = new ArrayList<MediaFrameInfo>();
	private final List<VideoFilter> videoFilters = new ArrayList<VideoFilter>();
    private final List<SpeedPoint> textOverlays = new ArrayList<SpeedPoint>();
    private RectF cropRect;
    private boolean keepAspect;
    /**
     * Passed unchanged to engine.setMaxHeight in start; -1 when never set.
     */
    private int orientation = -1;
    private int outputWidth = -1;
    private int outputHeight = -1;
	private int videoWidth;//裁剪前原始视频宽度
	private int videoHeight;//裁剪前原始视频高度
	private int rotationAngle = 0;
    private VideoStitcher engine;
	
	/**
	 * Still-image segments played before the cuts; addHeadOverlayWithOptions inserts at index 0,
	 * so the last one added plays first.
	 */
	private List<VideoStitcher.VideoSource> headOverlays = new ArrayList<VideoStitcher.VideoSource>();
    private List<VideoStitcher.VideoSource> tailOverlays = new ArrayList<VideoStitcher.VideoSource>();

    public VideoCutter() {
        try {
            // If reading external storage throws, outputPath stays null until setOutputPath is
            // called.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cut.tmp";
        } catch (Exception e) {
        }
    }
	
	/**
	 * Only Bitmap or TextureSource inputs yield a segment; anything else, or null, returns null
	 * and the add methods then skip it. Times are in ms and are multiplied by 1000 before being
	 * handed to VideoSource, matching how start converts the cut ranges.
	 */
	private VideoStitcher.VideoSource createSegment(Object textureSource,long startPts,long endPts,ScaleTypeUtil.ScaleType scaleType,boolean showTransparent){
        VideoStitcher.VideoSource source = null;
        if(textureSource != null){
            if(textureSource instanceof Bitmap || textureSource instanceof TextureSource){
                source = new VideoStitcher.VideoSource(sourcePath,startPts*1000,endPts*1000,1,0,null,true,null);
                source.sourceType = 16;
            }

            if(source!= null){
                source.source = textureSource;
     			source.useAudioEffects = false;
     			source.useVideoEffects = false;
                source.scaleType = scaleType;
     			if(showTransparent){
                    TimedOverlay filter = new TimedOverlay();
     				// With showTransparent, the segment carries a TimedOverlay named
     				// TransparencyChangeFilter; start later moves this overlay onto the following
     				// segment.
     				filter.validRange = Pair.create(0l,1000000l);
     				filter.name = "TransparencyChangeFilter";
                    source.overlay = filter;
     			}else{
     				source.overlay = null;
     			}
            }
        }
        return source;
    }

    public void addHeadOverlay(Object textureSource, long gapTime){
        addHeadOverlayWithOptions(textureSource, gapTime, ScaleTypeUtil.ScaleType.FIT_XY,true);
    }

    public void addHeadOverlayWithOptions(Object textureSource, long gapTime,ScaleTypeUtil.ScaleType scaleType, boolean showTransparent) {

		// Head segments are built from sourcePath as it is now, so setSourcePath should run before
		// adding them.
		VideoStitcher.VideoSource source = createSegment(textureSource,0,gapTime,scaleType,showTransparent);
            
			
			if(source != null) {
				headOverlays.add(0, source);
			}

	}

    public void addTailOverlay(Object textureSource, long gapTime) {
        addTailOverlayWithOptions(textureSource, gapTime,ScaleTypeUtil.ScaleType.FIT_XY,true);
    }

    public void addTailOverlayWithOptions(Object textureSource, long gapTime,ScaleTypeUtil.ScaleType scaleType, boolean showTransparent) {


			VideoStitcher.VideoSource source = createSegment(textureSource,0,gapTime,scaleType,showTransparent);
			if(source != null) {
				tailOverlays.add(source);
			}

	}
	
	public void clearHeadOverlays() {
		headOverlays.clear();
	}
	
	public void clearTailOverlays() {
		tailOverlays.clear();
	}
	
	public int getOrientation() {
        return orientation;
    }
    
    /**
     * Fills duration, videoWidth and videoHeight. If parsing the duration throws, the earlier
     * duration is kept and sourceValid becomes false.
     */
    private void probeSource(String sourcePath){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		sourceValid = true;
        try {
            retriever.setDataSource(sourcePath);
            // init duration
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            MediaFormat[] formats = VideoCodecUtils.extractTrackFormats(sourcePath);//音频和视频
            MediaFormat videoFormat = formats[1];
			MediaFormat audioFormat = formats[0];

            if(videoFormat == null){
				logWarning("unsupport_video","NoVideoTrack");

                sourceValid = false;
            }else{
                // Width and height are swapped for 90 or 270 degree rotation so they describe the
                // displayed frame; for example, a 1920x1080 track tagged 90 gives videoWidth 1080
                // and videoHeight 1920.
                int rotation = MediaFormatUtils.getIntOrDefault(videoFormat, "rotation-degrees",0);
                if(rotation == 90 || rotation == 270){
                    videoWidth = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    videoHeight = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                }else{
                    videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
        }catch (Exception e){
            sourceValid = false;
        }finally {
            try {
				retriever.release();
			} catch (Exception ex) {
			}
        }
		
    }
    

	/**
	 * 设置音量
	 * 
	 * @param volume
	 */
    public synchronized void setVolume(float volume) {
        if (volume < 0) {
            throw new IllegalArgumentException(
                    "Make sure volume >= 0");
        }
        this.volume = volume;
    }

	/**
	 * 设置音频（背景音乐）处理
	 * 
	 * @param audios 音频集合
	 */
    public synchronized void setFrameFilters(List<LoopSegment> audios) {
        frameFilters.clear();
        if (audios != null && !audios.isEmpty()) {
            frameFilters.addAll(audios);
        }
    }

    /**
    **裁剪子区域
    * @param cropRect  
    */
    public void setCropRect(RectF cropRect,boolean fillScreen) {
        this.keepAspect = fillScreen;
        this.cropRect = cropRect;
    }


    /**
     * 设置输出文件路径
     * @param outputPath
     */
    public synchronized void setOutputPath(String outputPath) {
        if (!TextUtils.isEmpty(outputPath)) {
            this.outputPath = outputPath;
        }
    }


    public void setOutputSize(int width,int height){
        this.outputWidth = width;
        this.outputHeight = height;
    }

	public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public synchronized void setListener(CutListener listener) {
        this.listener = listener;
    }

	/**
	 * 裁剪音视频
	 * 
	 * @param start
	 * @param end 起止时间点（单位：ms）
	 * @return
	 */
    public synchronized long cutByRange(long start, long end) {
        if (running) {
            return cutDuration;
        }
        // Replaces all existing ranges with this one range.
        return cutByPair(new Pair<Long, Long>(start, end));
    }

	/**
	 * 裁剪音视频
	 * 
	 * @param range 起止时间点（单位：ms）
	 * @return
	 */
    public synchronized long cutByPair(Pair<Long, Long> range) {
        if (running) {
            return cutDuration;
        }
        ranges.clear();
        cutDuration = 0;
        return addRange(range);
    }

	/**
	 * 裁剪音视频
	 * 
	 * @param cutPains 起止时间点（单位：ms）
	 * @return
	 */
    public synchronized long cutByRanges(
            List<? extends Pair<Long, Long>> cutPains) {
        if (running) {
            return cutDuration;
        }
        ranges.clear();
        // A null or empty list means the whole file: one range (0, duration).
        if (cutPains == null || cutPains.isEmpty()) {
            ranges.add(new Pair<Long, Long>(0L, duration));
            cutDuration = duration;
        } else {
            cutDuration = 0;
            // Each pair goes through addRange, so invalid pairs are dropped. If the first pair is
            // invalid, the full-file range is added, because ranges is still empty at that point.
            for (Pair<Long, Long> pair : cutPains) {
                addRange(pair);
            }
        }
        return cutDuration;
    }

    public void setRotationAngle(int rotationAngle) {
        if (rotationAngle == 0 || rotationAngle == 90 || rotationAngle == 180 || rotationAngle == 270) {
            this.rotationAngle = rotationAngle;
        } else {
            throw new IllegalArgumentException("Unsupported angle: " + rotationAngle);
        }
    }

    public synchronized void setVideoFilters(
            List<VideoFilter> filters) {
        videoFilters.clear();
        if (filters != null) {
            videoFilters.addAll(filters);
        }
    }

    public synchronized void setAudioFilters(
            List<MediaFrameInfo> filters) {
        audioFilters.clear();
        if (filters != null) {
            audioFilters.addAll(filters);
        }
    }

    /**
    * 设置输入视频路径
    * @param sourcePath
     * 如果源文件不存在、路径为空或者其他任何导致打开文件失败的情况，
     * 都会返回false
     * @return
    */
    public synchronized boolean setSourcePath(String sourcePath) {
        // Failing here leaves the previous source, ranges and duration untouched.
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            MediaLog.logError("dcr", "[setSourcePath] source path<"+sourcePath+"> error");
            return false;
        }
        this.sourcePath = sourcePath;
        probeSource(sourcePath);
        this.cutDuration = duration;
        // Replaces any ranges with a whole-file range and resets cutDuration to the full duration. The return value
        // reflects the probe, not just whether the file exists.
        ranges.clear();
        ranges.add(new Pair<Long, Long>(0l, duration));
		return sourceValid;
    }
	
	public synchronized void setTextOverlays(List<SpeedPoint> textPoints){
		textOverlays.clear();
		if(textPoints != null){
			textOverlays.addAll(textPoints);
		}
	}

	/**
	 * 开始裁剪
	 * 
	 * @return 是否裁剪成功（0代表成功）
	 */
    public synchronized int start() {
        // Return codes: 0 started, 1 source missing, 2 already running, 3 not enough disk space, 4
        // estimated output over 4294967295 bytes, 5 the space check threw.
        if (running) {
            MediaLog.logError("dcr", "[start] source path<"+sourcePath+"> error: cut has started");
            return 2;
        }
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            MediaLog.logError("dcr", "[start] source path<"+sourcePath+"> error");
            running = false;
            return 1;
        }
        // Estimates the output size as the file size scaled by the cut share, plus a 20 MB margin.
        // For example, cutting 30000 ms from a 60000 ms, 100 MB file gives 30000/60001 × 104857600
        // ≈ 52427926, plus 20971520 = 73399446 bytes, logged as 71679 KB. The +1 keeps a zero
        // duration from dividing by zero.
        long requestSpace = (long)(cutDuration * 1.0 / (duration+1) * new File(sourcePath).length());
        requestSpace += 20*1024*1024;
        MediaLog.logInfo("dcr", "start cut and request size (KB):"+(requestSpace/1024));
        
        if(requestSpace > 4294967295L){//输出文件不能大于4G
            return 4;
        }

        try{
            if(!DiskSpaceUtil.hasEnoughSpace(outputPath, requestSpace)){
                return 3;
            }
            
        }catch(Exception e){
            return 5;
        }
        running = true;
        // The Handler is chosen on the thread calling start, so every listener callback for this
        // run is posted to that thread's looper, or to the main looper if it has none.
        initHandler();
        MediaFileUtils.deleteRecursively(new File(outputPath));
        // Any engine left from an earlier run is detached from engineListener and cancelled before
        // a new engine replaces it.
        if(engine != null){
            engine.setListener(null);
            engine.cancel();
        }
        engine = new VideoStitcher();
        engine.setAudioSources(frameFilters);
        engine.setAudioEffects(audioFilters);
        engine.setVideoEffects(videoFilters);
        engine.setMaxHeight(orientation);
        engine.setOutputSize(outputWidth,outputHeight);
        engine.setListener(engineListener);
        List<VideoStitcher.VideoSource> sources = new ArrayList<VideoStitcher.VideoSource>(ranges.size());
        VideoStitcher.VideoSource source;
        for(Pair<Long, Long> pair : ranges){
            // Range times in ms are multiplied by 1000 for the engine, as in createSegment. Every
            // cut shares the same volume, rotation, crop and text overlays.
            source = new VideoStitcher.VideoSource(sourcePath,pair.first*1000,pair.second*1000,volume,rotationAngle,cropRect,keepAspect,textOverlays);
            sources.add(source);
        }
		// 头部叠加的滤镜依次后移，最后一个交给第一个视频片段
		source = sources.get(0);
		// Shifts each head segment's overlay one place forward in play order. With heads [A, B,
		// C], the first cut gets C's overlay, C gets B's, B gets A's, and A gets none. The stored
		// head sources are changed in place.
		for(int i = headOverlays.size()-1;i>= 0;--i){
			VideoStitcher.VideoSource overlay = headOverlays.get(i);
			if(i==headOverlays.size()-1){
				source.overlay = overlay.overlay;
			}else{
				VideoStitcher.VideoSource overlayNext = headOverlays.get(i+1);
				overlayNext.overlay = overlay.overlay;
			}
			overlay.overlay = null;
		}
		// Final play order: head segments, then cuts in range order, then tail segments.
		sources.addAll(0,headOverlays);
        sources.addAll(tailOverlays);
        engine.start(outputPath, sources);
        return 0;
    }
    
    /**
     * Does nothing unless a job is running; otherwise it clears running and cancels and drops the
     * engine.
     */
    public synchronized void release() {
		if(!running) {
			return;
		}
        running = false;
        if (engine != null) {
            engine.cancel();
            engine = null;
        }
    }

	/**
	 * 增加一次裁剪时间段
	 * 
	 * @param range
	 * @return
	 */
    public synchronized long addRange(Pair<Long, Long> range) {
        if (running) {
            return cutDuration;
        }
        // A null range, one starting after the end of the file, or one with start >= end is
        // ignored. If that leaves ranges empty, the full-file range is added so start always has
        // something to cut.
        if (range == null || range.first > duration
                || range.first >= range.second) {
            if (ranges.isEmpty()) {
                ranges.add(new Pair<Long, Long>(0L, duration));
                cutDuration = duration;
            }
            return cutDuration;
        }
        // Clamps to [0, duration]. A negative end only gets here when the start is also negative
        // and smaller, so, for example, (-200, -100) becomes (0, duration).
        long start = Math.max(range.first, 0);
        long end = range.second < 0 ? duration : Math.min(range.second,
                duration);
        cutDuration += end - start;
        // A new Pair is stored only when clamping changed a bound; otherwise the caller's instance
        // is kept.
        if (start != range.first || end != range.second) {
            range = new Pair<Long, Long>(start, end);
        }
        ranges.add(range);
        return cutDuration;
    }

	/**
	 * 音频滤镜
	 * 
	 * @param audioFilters 音频集合
	 */
    public synchronized void addAudioFilters(
            List<MediaFrameInfo> audioFilters) {
        // Appends rather than replaces, unlike setAudioFilters; a null list throws
        // NullPointerException.
        this.audioFilters.addAll(audioFilters);
    }
	
    
    private static void logWarning(String e, String source){
    	ErrorReporter.logInfo("media_sdk",e, source);
    }

    /**
     * Relays engine events. Engine onStart calls the listener's onStart, onFinished calls
     * onSuccess, onComplete calls onOutputReady, and onError calls onError; all but onStart and
     * onProgress also clear running.
     */
    private VideoStitcher.StitchListener engineListener = new VideoStitcher.StitchListener() {
        @Override
        public void onStart() {
            notifyFinish();
        }

        @Override
        public void onError(Exception e) {
            notifyError(e);
        }

        @Override
        public void onComplete(String savePath, long timestamp) {
            notifyOutputReady(savePath, timestamp);
        }

        @Override
        public void onFinished() {
            notifyStart();
        }

        @Override
        public void onProgress(int progress) {
            notifyProgress(progress);
        }
    };

    /**
     * Must run before any notify method, because they post to handler without a null check; start
     * does this before creating the engine.
     */
    private void initHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper);
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
    裁剪回调
     */
    public interface CutListener {
        /**
         *开始使用视频裁剪器
         */
        void onStart();
        /**
         * 裁剪运行过程中出错
         */
        void onError(final Exception error);

        /**
         * 当前裁剪进度
         * @param progress 裁剪进度
         */
        void onProgress(final int progress);

        /**
         * 裁剪完成
         */
        void onSuccess();

        /**
         * 裁剪输出文件
         * @param outputFile 输出文件路径
         * @param size       输出文件大小
         */
        void onOutputReady(final String outputFile, final long size);
    }

    /**
     * Posts CutListener.onSuccess. It takes the listener at call time, so a listener set later
     * does not receive this event.
     */
    private synchronized void notifyStart() {
        running = false;
        if(listener != null){
            final CutListener cutListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cutListener.onSuccess();
                }
            });
        }
    }

    /**
     * Clears running so a new start is accepted, then posts the error to the listener.
     */
    private synchronized void notifyError(final Exception error) {
        running = false;
        if(listener != null) {
            final CutListener cutListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cutListener.onError(error);
                }
            });
        }
    }
    
    private synchronized void notifyProgress(final int p) {
        if(listener != null) {
            final CutListener cutListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cutListener.onProgress(p);
                }
            });
        }
    }
    
    /**
     * Posts CutListener.onStart and leaves running set.
     */
    private synchronized void notifyFinish() {
        if(listener != null){
            final CutListener cutListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cutListener.onStart();
                }
            });
        }
    }

    /**
     * Clears running and passes on the saved path and the value the engine reports with it.
     */
    private synchronized void notifyOutputReady(final String path,final long size) {
        running = false;
        if(listener != null){
            final CutListener cutListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cutListener.onOutputReady(path, size);
                }
            });
        }
    }
    
    /**
    获取源视频时长
     */
    public synchronized int getDuration() {
        // Returns the probed duration in ms, narrowed to int.
        if(sourcePath == null){
            throw new IllegalStateException("You must call setSourcePath first!");
        }
		return (int)duration;
    }
    
    public synchronized VideoSize getVideoSize(){
    	if(sourcePath == null){
            throw new IllegalStateException("You must call setSourcePath first!");
        }
        // Returns the display-oriented size from probeSource, before any crop; it is 0x0 if
        // probing never read a video track.
        return new VideoSize(videoWidth,videoHeight);
    }

}
