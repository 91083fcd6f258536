package com.renriza.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.sysalor.cxs.util.ByteBuffer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class DBMotionManagerTest {

    private static final String EVENT = "2024-01-02_03.04.05";
    // A 1x1 grey PNG, the first image of the event (its thumbnail is made from it).
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    @Test
    public void keepsOneHistoryRowPerEventWithItsImages() {
        DBMotionManager manager = new DBMotionManager(ApplicationProvider.getApplicationContext());
        manager.addMotionHistory("cam1", EVENT, "2024-01-02,https://h/e,a.jpg,3\nshort,line\n");
        manager.addMotionHistory("cam1", EVENT, "2024-01-02,https://h/e,a.jpg,5\n");
        manager.setMotionImageBuffer("cam1", EVENT, "https://h/e", "a.jpg", "2024-01-02", new ByteBuffer2(PNG));

        LinkedHashMap<String, DBMotionHistory> history = manager.getMotionHistory("cam1");
        assertEquals(1, history.size());
        DBMotionHistory item = history.get(EVENT);
        assertEquals(5, item.m_total);
        assertEquals("https://h/e", item.m_urlStr);
        assertFalse(item.m_isRead);
        assertEquals(1, manager.getTotalNumOfImages());
        assertEquals("a.jpg", manager.getImageEventAt("cam1", EVENT, 0).m_fileStr);

        manager.setHistoryRead("cam1", EVENT);
        manager.deleteImage("cam1", EVENT, 0);
        item = manager.getMotionHistory("cam1").get(EVENT);
        assertTrue(item.m_isRead);
        assertEquals(4, item.m_total);
        assertNull(manager.getImageEventAt("cam1", EVENT, 0));

        manager.setMotionImageBuffer("cam1", EVENT, "https://h/e", "b.jpg", "2024-01-02", new ByteBuffer2(PNG));
        manager.deleteHistory("cam1");
        assertEquals(0, manager.getTotalNumOfImages());
    }
}
