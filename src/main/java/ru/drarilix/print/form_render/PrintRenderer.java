/*
 * Contract for rendering output onto a PagePrinter, with a way to stop it, plus one shared static
 * g0 field named progress.
 */
package ru.drarilix.print.form_render;

import com.huawei.hms.hatool.g0;

import ru.drarilix.print.PagePrinter;

public interface PrintRenderer {
	public void render(PagePrinter printer);
	public void stop();
	public static final g0 progress = new g0(8);
	}
