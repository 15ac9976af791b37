/*
 * Drives one call to loader.load as a resumable step that tracks its progress in label. On the
 * first run, label is set to 1 before load is called. If load returns the suspension marker, that
 * marker is passed back to the caller; otherwise load's result is returned directly. A later
 * resume with label 1 returns the value it was resumed with.
 */
package archive

import G3.y_2

import g3.F_2

import m3.i

class ArchiveWriteSuspendAction(
    @JvmField val loader: Loader,
    @JvmField val key: String, c: k3.c_2<Any?>?
) : i(2, c), (Any?, Any?) -> Any? {
    @JvmField
    var label: Int = 0

    /**
     * Builds a new instance with the same loader and key, starting again at label 0.
     */
    override fun create(value: Any?, c: k3.c_2<Any?>): k3.c_2<Any?> {
        return ArchiveWriteSuspendAction(loader, key, c)
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(scope as y_2, completion as k3.c_2<Any?>) as ArchiveWriteSuspendAction)
            .invokeSuspend(F_2)
    }

    override fun invokeSuspend(value: Any?): Any? {
        val COROUTINE_SUSPENDED = l3.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                m0.c_2.h0(value)
                label = 1
                val result = loader.load(key, this)
                if (result === COROUTINE_SUSPENDED)
                    return COROUTINE_SUSPENDED
                return result
            }

            1 -> {
                m0.c_2.h0(value)
                return value
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
