/*
 * Checks that the detail plugin configuration service builds plugin instances from the enabled
 * configuration rows of one entity, keeping their saved order and dropping rows whose class cannot
 * be loaded.
 */
package kd.ssc.hstc.business.service;

import static kd.ssc.hstc.business.service.WorkflowServiceTest.id;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.ssc.hstc.business.HostTestCase;

public class DetailPluginConfServiceTest extends HostTestCase {

    public static class Plugin extends AbstractHRTaskDetailPlugin {
    }

    public static class Other extends AbstractHRTaskDetailPlugin {
    }

    @Test
    public void enabledPluginsOfTheEntityThatLoad() {
        // Of these six rows only the first and the last should yield plugins. The unknown class,
        // the blank class, the disabled row and the row for entity f are all dropped, while the
        // padded name of Other is still expected to load.
        conf("e", Plugin.class.getName(), "1");
        conf("e", "kd.none.Missing", "1");
        conf("e", "", "1");
        conf("e", Plugin.class.getName(), "0");
        conf("f", Plugin.class.getName(), "1");
        conf("e", " " + Other.class.getName() + " ", "1");
        List<AbstractHRTaskDetailPlugin> plugins = DetailPluginConfService.getInstance().getDetailPlugins("e");
        assertEquals(2, plugins.size());
        assertEquals(Plugin.class, plugins.get(0).getClass());
        assertEquals(Other.class, plugins.get(1).getClass());
        assertTrue(DetailPluginConfService.getInstance().getDetailPlugins("g").isEmpty());
    }

    private static void conf(String entity, String cls, String enable) {
        id("hstc_detailpluginconf", "entitynumber", entity, "class", cls, "enable", enable);
    }
}
