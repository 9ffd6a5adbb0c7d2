package libs;

public interface Marker {}
