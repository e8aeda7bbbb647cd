/*
 * Declares a shared package-level logger tagged "section_view_fragment".
 */
package flipboard.gui.section

import flipboard.util.FlipboardLog

val log: FlipboardLog = FlipboardLog.create("section_view_fragment")
