package app.core;

public class LocalFileRecord extends LocalFileItem {

    public LocalFileRecord(String path, long id, long mId) {
        super(path, id, mId);
    }

    public LocalFileRecord(String path, String name, long id, long date) {
        super(path, name, id, date);
    }

    @Override
    public com.pelvorix.fs.FileObject toFileObject() {
        // Returns a new file object on every call, wrapping getFile().
        return new com.pelvorix.fs.impl.local.LocalFileObject(getFile());
    }
}
