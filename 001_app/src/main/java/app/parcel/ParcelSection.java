/*
 * Writes and reads tagged blocks in a Parcel, each headed by an int size and an int tag.
 * beginBlock closes the previous block, records where the new header starts and writes a zero
 * size, which closeBlock later patches. Reading: seekTag walks the headers from readPosition, and
 * nested returns a child section bounded by the block just found.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

public class ParcelSection
        extends BaseRecord {

    public final Parcel parcel;
    public final int start;
    public final int end;
    public final String indent;
    /**
     * Maps each tag to the offset of its block header; currentGroup is -1 until the first
     * beginBlock.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public int currentGroup = -1;
    public int readPosition = 0;

    public ParcelSection(Parcel parcel, int start, int end, String indent) {
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        readPosition = this.start;
        this.indent = indent;
    }

    // Writes the final size into the header of the block opened by beginBlock.
    @Override
    public void closeBlock() {
        if (currentGroup >= 0) {
            int blockStart = positions.get(currentGroup);
            int blockEnd = parcel.dataPosition();
            parcel.setDataPosition(blockStart);
            // The size counts the eight header bytes too; a header at 100 with data ending at 140
            // stores 40.
            parcel.writeInt(blockEnd - blockStart);
            parcel.setDataPosition(blockEnd);
        }
    }

    // Walks the size/tag headers until the wanted tag is found; an absent tag leaves the position where it was.
    @Override
    public boolean seekTag(int tag) {
        int found = -1;
        int searchStart = readPosition;
        while (readPosition < end) {
            parcel.setDataPosition(readPosition);
            int size = parcel.readInt();
            int blockTag = parcel.readInt();
            // Because the size includes the header, adding it moves straight to the next header.
            readPosition += size;
            if (blockTag == tag) {
                found = parcel.dataPosition();
                break;
            }
        }

        if (found == -1) {
            readPosition = searchStart;
            return false;
        }
        parcel.setDataPosition(found);
        return true;
    }

    @Override
    public BaseRecord nested() {
        int position = parcel.dataPosition();
        // After a successful seekTag, readPosition is already the end of the found block, so it
        // bounds the child; if nothing was sought, the child gets the whole range.
        int limit = readPosition == start ? end : readPosition;
        return new ParcelSection(parcel, position, limit, indent + "  ");
    }

    // Block header: a size placeholder followed by the tag.
    @Override
    public void beginBlock(int tag) {
        closeBlock();
        currentGroup = tag;
        positions.put(tag, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }
}
