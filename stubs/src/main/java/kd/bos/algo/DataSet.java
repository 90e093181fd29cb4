// Stand-in for the host platform's row set returned by queries.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    DataSet select(String[] fields);

    GroupbyDataSet groupBy(String[] fields);

    DataSet orderBy(String[] orderBys);

    @Override
    void close();
}
