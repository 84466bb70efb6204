package app.res;

/** @noinspection all*/
public final class ResourceIdsB {

    /** @noinspection all*/
    public final static int value = 2131165356;
}
