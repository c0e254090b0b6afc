/*
 * Mutable holder of four integers, a flag and one vm object created with the holder; every field
 * except vm has a getter and setter.
 */
package app.core;

public class VmFilterState {

    private int limit;
    private int position;
    private int size;
    private int count;
    private boolean flag;

    /**
     * Created eagerly, one per state object, and never replaced because it has no setter.
     */
    private de.innosystec.unrar.unpack.vm.f vm = new de.innosystec.unrar.unpack.vm.f();

    public int getLimit() {
        return limit;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

    public de.innosystec.unrar.unpack.vm.f getVm() {
        return vm;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
