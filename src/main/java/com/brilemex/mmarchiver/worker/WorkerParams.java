package com.brilemex.mmarchiver.worker;

import A2.i;

import n3.a_2;

public enum WorkerParams {
    ERROR,
    USERNAME,
    PASSWORD,
    INTERVAL;

    private static final a_2 $ENTRIES;

    static {
        // values() returns a fresh array per call, so entries are built once here.
        WorkerParams[] $values = values();
        $ENTRIES = i.o($values);
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
