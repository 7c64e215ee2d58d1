package top.zibin.luban;

/** Stand-in for the compressor's filter: true for a path that is to be compressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
