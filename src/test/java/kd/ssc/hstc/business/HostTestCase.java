package kd.ssc.hstc.business;

import org.junit.Before;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageQueue;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.DataStore;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Base of the tests: a fresh host (empty store, default context, no views or services) with user 1. */
public abstract class HostTestCase {

    /**
     * Every test starts from an empty store, no cached or queued state, and no registered
     * services, so no test leans on another's data.
     */
    @Before
    public void resetHost() {
        DataStore.clear();
        RequestContext.reset();
        SessionManager.reset();
        DispatchServiceHelper.reset();
        ServiceFactory.reset();
        CacheFactory.reset();
        MessageQueue.reset();
        // Set after RequestContext.reset, which would otherwise wipe it.
        RequestContext.get().setCurrUserId(1L);
    }

    /** Saves a new object of the entity with the given name/value pairs; returns it with its id set. */
    protected static DynamicObject save(String entity, Object... nameValuePairs) {
        // The pairs alternate name, value. An odd count throws ArrayIndexOutOfBoundsException.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            obj.set((String) nameValuePairs[i], nameValuePairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
