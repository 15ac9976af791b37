/*
 * Abstract and empty, it only extends m0.c_2 and adds no members.
 */
package app.base;

public abstract class SharedBase extends m0.c_2 {
}
