// Stand-in for the host platform's app-parameter helper.
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam param, String paramKey) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
