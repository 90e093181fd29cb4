// Stand-in for the host platform's entity property contract.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getAlias();

    Class<?> getPropertyType();
}
