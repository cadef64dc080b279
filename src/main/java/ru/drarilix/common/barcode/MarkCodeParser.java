package ru.drarilix.common.barcode;

import kotlin.text.Regex;

public abstract class MarkCodeParser {

	public static final Regex reValidChars = new Regex("");
	public static final Regex reLabelGs1Datamatrix = new Regex("");

	public static final Regex reLabelTobacco = new Regex("");
	public static final Regex reLabelFur = new Regex("");
}
