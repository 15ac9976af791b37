/*
 * Adapts one file operation on ArchiveDao_Impl to a Function1. The constructor fixes the DAO, the
 * file and a kind, and invoke passes them, together with its argument cast to a_2, to the matching
 * static block.
 */
package com.brilemex.mmarchiver.data;

import kotlin.jvm.functions.Function1;

import V1.a_2;

public final class ArchiveFileAction implements Function1 {
    // Selects which generated DAO block runs.
    public final int kind;
    public final ArchiveDao_Impl dao;
    public final ArchiveFile file;

    public ArchiveFileAction(ArchiveDao_Impl archiveDao_Impl, ArchiveFile archiveFile, int i) {
        this.kind = i;
        this.dao = archiveDao_Impl;
        this.file = archiveFile;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ArchiveDao_Impl.updateFileBlock(this.dao, this.file, (a_2) obj);
            case 1:
                return ArchiveDao_Impl.insertFileBlock(this.dao, this.file, (a_2) obj);
            // Any kind other than 0 or 1, such as 2 or -1, runs the delete block.
            default:
                return ArchiveDao_Impl.deleteFileBlock(this.dao, this.file, (a_2) obj);
        }
    }
}
