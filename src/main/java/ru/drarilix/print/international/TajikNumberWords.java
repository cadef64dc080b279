package ru.drarilix.print.international;

/** Number words: kind 0 Tajik, 1 Lithuanian, 2 English, 3 Azerbaijani, 4 Kazakh. */
public final class TajikNumberWords extends NumberWordsTable {
	static final boolean[] SAME = {true, true, true, true};
	static final String[][] W = {
			{"сифр", "|як|ду|се|чор|панҷ|шаш|ҳафт|ҳашт|нӯҳ", null,
					"||бист|сӣ|чил|панҷоҳ|шаст|ҳафтод|ҳаштод|навад",
					"|сад|дусад|сесад|чорсад|панҷсад|шашсад|ҳафтсад|ҳаштсад|нӯҳсад",
					"даҳ|ёздаҳ|дувоздаҳ|сенздаҳ|чордаҳ|понздаҳ|шонздаҳ|ҳабдаҳ|ҳаждаҳ|нуздаҳ",
					"ҳазор", "миллион", "миллиард", "сомонӣ", "дирам"},
			{"nulis", "|vienas|du|trys|keturi|penki|šeši|septyni|aštuoni|devyni",
					"|viena|dvi|trys|keturios|penkios|šešios|septynios|aštuonios|devynios",
					"||dvidešimt|trisdešimt|keturiasdešimt|penkiasdešimt|šešiasdešimt|septyniasdešimt|aštuoniasdešimt|devyniasdešimt",
					"|šimtas|du šimtai|trys šimtai|keturi šimtai|penki šimtai|šeši šimtai|septyni šimtai|aštuoni šimtai|devyni šimtai",
					"dešimt|vienuolika|dvylika|trylika|keturiolika|penkiolika|šešiolika|septyniolika|aštuoniolika|devyniolika",
					"tūkstančių|tūkstantis|tūkstančiai|tūkstančiai|tūkstančiai|tūkstančiai|tūkstančiai|tūkstančiai|tūkstančiai|tūkstančiai",
					"milijonų|milijonas|milijonai|milijonai|milijonai|milijonai|milijonai|milijonai|milijonai|milijonai",
					"milijardų|milijardas|milijardai|milijardai|milijardai|milijardai|milijardai|milijardai|milijardai|milijardai",
					"eurų|euras|eurai|eurai|eurai|eurai|eurai|eurai|eurai|eurai",
					"centų|centas|centai|centai|centai|centai|centai|centai|centai|centai"},
			{"zero", "|one|two|three|four|five|six|seven|eight|nine", null,
					"||twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety",
					"|one hundred|two hundred|three hundred|four hundred|five hundred|six hundred|seven hundred|eight hundred|nine hundred",
					"ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen",
					"thousand", "million", "billion",
					"dollars|dollar|dollars|dollars|dollars|dollars|dollars|dollars|dollars|dollars",
					"cents|cent|cents|cents|cents|cents|cents|cents|cents|cents"},
			{"sıfır", "|bir|iki|üç|dörd|beş|altı|yeddi|səkkiz|doqquz", null,
					"||iyirmi|otuz|qırx|əlli|altmış|yetmiş|səksən|doxsan",
					"|yüz|iki yüz|üç yüz|dörd yüz|beş yüz|altı yüz|yeddi yüz|səkkiz yüz|doqquz yüz",
					"on|on bir|on iki|on üç|on dörd|on beş|on altı|on yeddi|on səkkiz|on doqquz",
					"min", "milyon", "milyard", "manat", "qəpik"},
			{"нөл", "|бір|екі|үш|төрт|бес|алты|жеті|сегіз|тоғыз", null,
					"||жиырма|отыз|қырық|елу|алпыс|жетпіс|сексен|тоқсан",
					"|жүз|екі жүз|үш жүз|төрт жүз|бес жүз|алты жүз|жеті жүз|сегіз жүз|тоғыз жүз",
					"он|он бір|он екі|он үш|он төрт|он бес|он алты|он жеті|он сегіз|он тоғыз",
					"мың", "миллион", "миллиард", "теңге", "тиын"}};

	public TajikNumberWords(int kind) {
		this(W[kind >= 0 && kind < W.length ? kind : 0]);
	}

	private TajikNumberWords(String[] w) {
		super(w[0], w[1], w[2] == null ? w[1] : w[2], w[3], w[4], w[5], new String[]{w[6], w[7], w[8]}, SAME,
				w[9], true, w[10], true);
	}
}
