package app.core;

import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.impl.adb.AdbConnector;

/** A folder or file of an ADB device, from its entry in the device's listing. */
public class AdbFileObject extends BaseFileObject {

    public AdbFileObject(AdbConnector.AdbEntry entry) {
        super(entry.path, entry.isDirectory() ? FileType.FOLDER : FileType.FILE);
        directory = entry.isDirectory();
        length = entry.size;
        modifiedTime = entry.modifiedTime;
        setName(entry.name);
    }
}
