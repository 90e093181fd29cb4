/*
 * Checks how BizTaskEntityUtil sorts entity names into blank and white main queries and maps a
 * query entity to its main entity.
 */
package kd.ssc.hstc.business.taskdatasync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.ssc.hstc.business.HostTestCase;

public class BizTaskEntityUtilTest extends HostTestCase {

    @Test
    public void tellsBlackFromWhiteAndFindsMainEntity() {
        // Passing n as the message names the failing case; null and the empty name count as blank
        // too.
        for (String n : new String[] {null, "", "task_task", "task_taskhistory", "hstc_taskquery", "task_gone"}) {
            assertTrue(n, BizTaskEntityUtil.isBlankMainQuery(n));
        }
        assertTrue(BizTaskEntityUtil.isWhiteMainQuery("hstc_task"));
        assertFalse(BizTaskEntityUtil.isWhiteMainQuery("hstc_taskquery"));
        assertEquals("task_task", BizTaskEntityUtil.getMainEntityFormId("hstc_taskquery"));
        assertEquals("hstc_task", BizTaskEntityUtil.getMainEntityFormId("hstc_task"));
        // A blank name with no main entity gives null.
        assertNull(BizTaskEntityUtil.getMainEntityFormId("task_gone"));
    }
}
