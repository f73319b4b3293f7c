package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelSectionTest {

    @Test
    public void blocksAreFoundAgainByTagInOrder() {
        Parcel parcel = Parcel.obtain();
        ParcelSection writer = new ParcelSection(parcel, 0, 0, "");
        writer.beginBlock(1);
        parcel.writeString("first");
        writer.beginBlock(2);
        parcel.writeString("second");
        writer.closeBlock();
        int end = parcel.dataPosition();

        ParcelSection reader = new ParcelSection(parcel, 0, end, "");
        assertTrue(reader.seekTag(2));
        assertEquals("second", reader.readString());
        assertFalse(reader.seekTag(1));
        assertFalse(new ParcelSection(parcel, 0, end, "").seekTag(3));
        parcel.recycle();
    }

    @Test
    public void absentTagLeavesLaterBlocksReadable() {
        Parcel parcel = Parcel.obtain();
        ParcelSection writer = new ParcelSection(parcel, 0, 0, "");
        writer.beginBlock(1);
        parcel.writeString("first");
        writer.beginBlock(3);
        parcel.writeString("third");
        writer.closeBlock();
        int end = parcel.dataPosition();

        ParcelSection reader = new ParcelSection(parcel, 0, end, "");
        assertTrue(reader.seekTag(1));
        assertEquals("first", reader.readString());
        assertFalse(reader.seekTag(2));
        assertTrue(reader.seekTag(3));
        assertEquals("third", reader.readString());
        parcel.recycle();
    }

    @Test
    public void nestedSectionIsBoundedByTheCurrentBlock() {
        Parcel parcel = Parcel.obtain();
        ParcelSection outer = new ParcelSection(parcel, 0, 0, "");
        outer.beginBlock(1);
        ParcelSection inner = new ParcelSection(parcel, 0, 0, "  ");
        inner.beginBlock(5);
        parcel.writeString("inside");
        inner.closeBlock();
        outer.beginBlock(2);
        parcel.writeString("after");
        outer.closeBlock();
        int end = parcel.dataPosition();

        ParcelSection reader = new ParcelSection(parcel, 0, end, "");
        assertTrue(reader.seekTag(1));
        BaseRecord nested = reader.nested();
        assertTrue(nested.seekTag(5));
        assertEquals("inside", nested.readString());
        assertFalse(reader.nested().seekTag(2));
        assertTrue(reader.seekTag(2));
        assertEquals("after", reader.readString());
        parcel.recycle();
    }
}
