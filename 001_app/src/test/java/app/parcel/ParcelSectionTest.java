/*
 * Writes tagged blocks into one Parcel through ParcelSection, then reads them back through a
 * second ParcelSection bounded by the written range. The tests check that seekTag only moves
 * forward, that seeking a missing tag skips nothing, and that nested() stays inside the current
 * block.
 */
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
        // There is no closeBlock before this, yet the reads below find both blocks, so beginning a
        // block ends the open one.
        writer.beginBlock(3);
        parcel.writeString("third");
        writer.closeBlock();
        int end = parcel.dataPosition();

        ParcelSection reader = new ParcelSection(parcel, 0, end, "");
        assertTrue(reader.seekTag(3));
        assertEquals("third", reader.readString());
        // Tag 1 lies behind the position reached by seeking 3, and seekTag does not go back.
        assertFalse(reader.seekTag(1));

        // an absent tag leaves the blocks after it readable
        ParcelSection inOrder = new ParcelSection(parcel, 0, end, "");
        assertTrue(inOrder.seekTag(1));
        assertEquals("first", inOrder.readString());
        assertFalse(inOrder.seekTag(2));
        assertTrue(inOrder.seekTag(3));
        assertEquals("third", inOrder.readString());
        parcel.recycle();
    }

    @Test
    public void nestedSectionIsBoundedByTheCurrentBlock() {
        Parcel parcel = Parcel.obtain();
        ParcelSection outer = new ParcelSection(parcel, 0, 0, "");
        outer.beginBlock(1);
        // A second section over the same parcel writes block 5 inside outer block 1.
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
        // A fresh nested view still stops at block 1's end, so it cannot reach tag 2.
        assertFalse(reader.nested().seekTag(2));
        // The nested reads did not move the outer reader past block 2.
        assertTrue(reader.seekTag(2));
        assertEquals("after", reader.readString());
        parcel.recycle();
    }
}
