/*
 * Adapts an update or insert of one archived post on ArchiveDao_Impl to a Function1, binding the
 * DAO, the post and the kind at construction.
 */
package com.brilemex.mmarchiver.data;

import kotlin.jvm.functions.Function1;

import V1.a_2;

public final class ArchivePostAction implements Function1 {
    // Selects which generated DAO block runs.
    public final int kind;
    public final ArchiveDao_Impl dao;
    public final ArchivePost post;

    public ArchivePostAction(ArchiveDao_Impl archiveDao_Impl, ArchivePost archivePost, int i) {
        this.kind = i;
        this.dao = archiveDao_Impl;
        this.post = archivePost;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ArchiveDao_Impl.updateLastArchivedPostBlock(this.dao, this.post, (a_2) obj);
            // Any kind but 0, for example 1, runs the insert block. An argument that is not an a_2
            // fails the cast with a ClassCastException.
            default:
                return ArchiveDao_Impl.insertLastArchivedPostBlock(this.dao, this.post, (a_2) obj);
        }
    }
}
