package net.renvevan.android.libs.gui;

/**
 * Callback pair for reporting a position within a length, then closing.
 */
public interface ProgressReporter {
	void SetProgress   (int i_pos, int i_length) ;
	void CloseProgress() ; }
