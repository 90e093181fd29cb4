// Stand-in for the host platform's entity metadata.
package kd.bos.metadata.entity;

public class EntityMetadata {

    private final Object rootEntity;

    public EntityMetadata(Object rootEntity) {
        this.rootEntity = rootEntity;
    }

    public Object getRootEntity() {
        return rootEntity;
    }
}
