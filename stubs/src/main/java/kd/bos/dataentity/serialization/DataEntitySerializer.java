// Stand-in for the host platform's data-entity deserializer.
package kd.bos.dataentity.serialization;

public class DataEntitySerializer {

    public static Object deSerializerFromString(String text, Object dataEntityType) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
