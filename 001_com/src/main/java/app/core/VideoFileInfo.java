/*
 * Holds metadata attached to a video file, such as upload url, description, group, tag, frame rate
 * and sizes. It moves this data between three forms: a JSONObject with short keys, description
 * text stored in the file through FileDescriptionDecorator, and an Android Parcel. readFromFile
 * parses the stored description as JSON, writeToFile stores the toJson text, and copyInfoFiles
 * combines them to copy the metadata between files with a fresh create time. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.util.FileDescriptionDecorator;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频文件的附加信息，json串格式。
 */
public class VideoFileInfo implements Parcelable {

	private String url;                   // 上传的url
	private String desc;                  // 用户描述
	private long   sourceId    = 0;       // 视频来源id
	private double rate        = 0;       // 上传进度
	private String groupName;             // 组名
    private String groupPackage;          // 组包名
	private String tag;                   // 视频标签
	private boolean uploaded;
	// 只在Parcel中读写
	private String unusedText;
    private String uids;
    private long createTime = 0;          // 视频创建时间
    /**
     * fromJson sets this with optInt, which gives 0 when the key is missing, so -1 remains only on
     * objects not built from JSON.
     */
    private int recommend = -1;
    private String obfName;
    private int frameRate;                // 帧率
    private VideoSize frameSize;          // 视频尺寸
    private VideoSize lastSize;

	/**
	 * Reads src's metadata, stamps the current time as create time and writes it to dst. If src
	 * has none, info is null and an empty string is written. Failures are logged, not thrown.
	 */
	public static void copyInfoFiles(File src, File dst) {
		try {
			VideoFileInfo info = readFromFile(src);
			if (info != null) {
				info.setCreateTime(System.currentTimeMillis());
			}
			writeToFile(dst, info, true);
		} catch (IOException e) {
			MediaLog.logError("DuVideoFileInfo", "IOException while copy info from " + src + " to " + dst);
		} catch (Exception e) {
			MediaLog.logError("DuVideoFileInfo", "Exception while copy info from " + src + " to " + dst);
		}
	}
	
	/**
	 * 拷贝视频信息
	 */
	public static void copyInfoPaths(String srcPath, String destPath) {
		// An empty or null path on either side makes this a no-op.
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
			return;
		}

		File src = new File(srcPath);
		File dst = new File(destPath);
		copyInfoFiles(src, dst);
	}

	/**
	 * Missing keys fall back to org.json defaults: an empty string for strings, 0 for numbers,
	 * false for "upld" and NaN for "rate".
	 */
	private static VideoFileInfo fromJson(JSONObject obj) {
		if (obj == null) {
			return null;
		}

		VideoFileInfo info = new VideoFileInfo();
		info.setUrl(obj.optString("url"));
        info.setDescription(obj.optString("desc"));
        info.setUploaded(obj.optBoolean("upld"));
        info.setSourceId(obj.optLong("sId"));
        info.setRate(obj.optDouble("rate"));
        info.setGroupName(obj.optString("gn"));
        info.setGroupPackage(obj.optString("gpkg"));
        info.setTag(obj.optString("tag"));
        info.setUids(obj.optString("uids"));
        info.setCreateTime(obj.optLong("creat"));
        info.setRecommend(obj.optInt("rcmd"));
        info.setObfName(obj.optString("obfn"));
        info.setFrameRate(obj.optInt("frfr"));
        // A size is set only when both parts are positive, so a missing "frw" or "frh" leaves
        // frameSize null.
        info.setFrameSize(obj.optInt("frw"), obj.optInt("frh"));
        info.setLastSize(obj.optInt("lrw"), obj.optInt("lrh"));
		return info;
	}

	/**
	 * Returns null when the description cannot be read, is empty, or is not valid JSON.
	 */
	public static VideoFileInfo readFromFile(File src) throws IOException {
		String desc = null;
		try {
			desc = FileDescriptionDecorator.readDescription(src);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (TextUtils.isEmpty(desc)) {
			return null;
		}

		// Json格式说明文字
		try {
			JSONObject json = new JSONObject(desc);
			return fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 将信息写入视频文件
	 */
	public static void writeToFile(File outFile, VideoFileInfo info, boolean keepOriginDesc) throws Exception {
		// A null info is stored as an empty string.
		String jsonString = (info == null ? "" : info.toJson().toString());
		FileDescriptionDecorator.appendDescription(outFile, jsonString, keepOriginDesc);
	}

    public int getFrameRate() {
        return frameRate;
    }

    public VideoSize getFrameSize() {
        return frameSize;
    }

    public VideoSize getLastSize() {
        return lastSize;
    }

    public String getObfName() {
        return obfName;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setFrameSize(int width, int height) {
        // A non-positive width or height leaves the current frameSize as it is.
        if (width > 0 && height > 0) {
            frameSize = new VideoSize(width, height);
        }
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPackage(String groupPackage) {
        this.groupPackage = groupPackage;
    }

    public void setLastSize(int width, int height) {
        if (width > 0 && height > 0) {
            lastSize = new VideoSize(width, height);
        }
    }

    public void setObfName(String obfName) {
        this.obfName = obfName;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Null string fields are left out, since org.json removes a key put with null. A NaN or
     * infinite rate makes put throw, and toJson then returns null.
     */
    public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", url);
            obj.put("desc", desc);
            obj.put("upld", uploaded);
            obj.put("sId", sourceId);
            obj.put("rate", rate);
            obj.put("gn", groupName);
            obj.put("gpkg", groupPackage);
            obj.put("tag", tag);
            obj.put("uids", uids);
            obj.put("creat", createTime);
            obj.put("rcmd", recommend);
            obj.put("obfn", obfName);
            obj.put("frfr", frameRate);
            // Sizes are written only when present, which matches fromJson leaving them null when
            // the keys are missing.
            if (frameSize != null) {
                obj.put("frw", frameSize.getWidth());
                obj.put("frh", frameSize.getHeight());
            }
            if (lastSize != null) {
                obj.put("lrw", lastSize.getWidth());
                obj.put("lrh", lastSize.getHeight());
            }
		} catch (JSONException e) {
			return null;
		}
		return obj;
	}

	/**
	 * uploaded and rate go in as strings, for example "true" and "0.5", and each size is preceded
	 * by a 1 or 0 flag saying whether it follows.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
        dest.writeString(desc);
        dest.writeLong(sourceId);
        dest.writeString(groupName);
        dest.writeString(groupPackage);
        dest.writeString(tag);
        dest.writeString("" + uploaded);
        dest.writeString("" + rate);
        dest.writeString(unusedText);
        dest.writeString(uids);
        dest.writeLong(createTime);
        dest.writeInt(recommend);
        dest.writeString(obfName);
        dest.writeInt(frameRate);
        if (frameSize != null) {
            dest.writeInt(1);
            dest.writeInt(frameSize.getWidth());
            dest.writeInt(frameSize.getHeight());
        } else {
            dest.writeInt(0);
        }
        if (lastSize != null) {
            dest.writeInt(1);
            dest.writeInt(lastSize.getWidth());
            dest.writeInt(lastSize.getHeight());
        } else {
            dest.writeInt(0);
        }
	}

	/**
	 * Must read in exactly the order writeToParcel writes; any change to one needs the same change
	 * to the other.
	 */
	private VideoFileInfo(Parcel src) {
        url = src.readString();
        desc = src.readString();
        sourceId = src.readLong();
        groupName = src.readString();
        groupPackage = src.readString();
        tag = src.readString();
        uploaded = Boolean.valueOf(src.readString());
        // Double.valueOf parses back the text written by writeToParcel, such as "0.5".
        rate = Double.valueOf(src.readString());
        unusedText = src.readString();
        uids = src.readString();
        createTime = src.readLong();
        recommend = src.readInt();
        obfName = src.readString();
        frameRate = src.readInt();
        if (src.readInt() == 1) {
            // Java evaluates arguments left to right, so the width is read before the height, as
            // they were written.
            frameSize = new VideoSize(src.readInt(), src.readInt());
        }
        if (src.readInt() == 1) {
            lastSize = new VideoSize(src.readInt(), src.readInt());
        }
	 }

	public VideoFileInfo() { }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lets Android rebuild instances from a Parcel through the private constructor.
	 */
	public static final Creator<VideoFileInfo> CREATOR = new Creator<VideoFileInfo>() {
		@Override
		public VideoFileInfo createFromParcel(Parcel source) {
			return new VideoFileInfo(source);
		}

		@Override
		public VideoFileInfo[] newArray(int size) {
			return new VideoFileInfo[size];
		}
	};
}
