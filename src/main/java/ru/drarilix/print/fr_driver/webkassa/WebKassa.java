/*
 * Abstract FRDriver subtype that declares no members of its own.
 */
package ru.drarilix.print.fr_driver.webkassa;

import ru.drarilix.print.fr_driver.FRDriver;

public abstract class WebKassa extends FRDriver {
	}
