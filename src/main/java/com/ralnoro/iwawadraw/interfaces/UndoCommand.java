/*
 * Undo/redo command contract, with canUndo and canRedo queries meant for checking before each
 * call.
 */
package com.ralnoro.iwawadraw.interfaces;

public interface UndoCommand {
    void undo();

    void redo();

    boolean canUndo();

    boolean canRedo();
}
