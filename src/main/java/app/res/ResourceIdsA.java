package app.res;

/** @noinspection all*/
public final class ResourceIdsA {

    /** @noinspection all*/
    public final static int value = 2130969010;

}
