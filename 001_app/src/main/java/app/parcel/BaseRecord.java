package app.parcel;

import app.base.AbstractBase;

// A record of tagged blocks: each block is written with a size/tag header and found again by its tag.
public abstract class BaseRecord
        extends AbstractBase {

    /**
     * Opens a block tagged tag at the current position; closeBlock ends the most recent one.
     */
    public abstract void beginBlock(int tag);

    public abstract void closeBlock();

    /**
     * In ParcelSection a tag behind one already sought is not found again.
     */
    public abstract boolean seekTag(int tag);

    public abstract BaseRecord nested();

    public abstract String readString();
}
