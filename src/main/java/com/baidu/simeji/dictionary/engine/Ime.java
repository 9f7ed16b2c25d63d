/*
 * Declares the Java side of a native input engine: integer case and language codes, an Ime handle,
 * and a nested Session handle. Each handle holds only an int id, and nearly all of its methods are
 * native. Ime.create returns an Ime, and createSession on it returns a Session. In a Session, the
 * Java-bodied getCandidates overloads call a native convert and then read the candidates back with
 * the native no-argument getCandidates. Most native calls report success as a boolean, and
 * getLastError is offered at both levels.
 */
package com.baidu.simeji.dictionary.engine;

import com.android.inputmethod.keyboard.Key2;
import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class Ime {
    /**
     * Plain int codes 0 to 5. No Java code here checks a caseType argument against them, so any
     * int passed reaches the native convert unchanged.
     */
    public static final int CASE_NORMAL = 0;
    public static final int CASE_UPPER = 1;
    public static final int CASE_LOWER = 2;
    public static final int CASE_CAPITAL = 3;
    public static final int CASE_AUTO_CAPITAL = 4;
    public static final int CASE_EMOJI = 5;

    /**
     * Several names share one code: LANG_ENGLISH_UNITED_STATES, LANG_DEFALT and LANG_ENGLISH are
     * all 100, so a code cannot be mapped back to a single name. Regional variants often sit one
     * above a base code, as LANG_ENGLISH_UK is 101 next to 100 and LANG_SPANISH_LATIN is 201 next
     * to 200.
     */
    public static final int LANG_UNKNOWN = 0;
    public static final int LANG_ENGLISH_UNITED_STATES = 100;
    public static final int LANG_DEFALT = 100;
    public static final int LANG_ENGLISH = 100;
    public static final int LANG_ENGLISH_UK = 101;
    public static final int LANG_ENGLISH_HINDI = 102;
    public static final int LANG_GERMAN_GERMANY = 400;
    public static final int LANG_GERMAN_SWITZERLAND = 401;
    public static final int LANG_FRENCH_FRANCE = 500;
    public static final int LANG_FRENCH_CANADA = 501;
    public static final int LANG_ITALIAN_ITALY = 600;
    public static final int LANG_SPANISH_SPAIN = 200;
    public static final int LANG_SPANISH = 200;
    public static final int LANG_SPANISH_USA = 202;
    public static final int LANG_SPANISH_LATIN = 201;
    public static final int LANG_PORTUGUESE_BRAZIL = 300;
    public static final int LANG_PORTUGUESE = 300;
    public static final int LANG_PORTUGUESE_PORTUGAL = 301;
    public static final int LANG_SWEDISH_SWEDEN = 900;
    public static final int LANG_NORWEGIAN_NORWAY = 2800;
    public static final int LANG_NORWEGIAN_NEW = 2801;
    public static final int LANG_FINNISH_FINLAND = 1000;
    public static final int LANG_DANISH_DENMARK = 800;
    public static final int LANG_DUTCH_NETHERLANDS = 2300;
    public static final int LANG_DUTCH_AFRICA = 2301;
    public static final int LANG_GREEK_GREECE = 1900;
    public static final int LANG_RUSSIAN_RUSSIA = 1100;
    public static final int LANG_BULGARIAN_BULGARIA = 2500;
    public static final int LANG_POLISH_POLAND = 700;
    public static final int LANG_CROATIAN_CROATIA = 2700;
    public static final int LANG_CZECH_CZECH = 1700;
    public static final int LANG_HUNGARIAN_HUNGARY = 2100;
    public static final int LANG_SLOVENIAN_SLOVENIA = 2600;
    public static final int LANG_ROMANIAN_ROMANIA = 2400;
    public static final int LANG_SLOVAKIA_SLOVAK = 3400;
    public static final int LANG_TURKISH_TURKEY = 1500;
    public static final int LANG_UKRAINIAN_UKRAINE = 2000;
    public static final int LANG_BYELORUSSIAN_BELARUS = 3300;
    public static final int LANG_INDONESIAN_INDONESIA = 1600;
    public static final int LANG_THAI = 9000;
    /**
     * Hex codes with the top bit set, such as this one and LANG_KOREAN, are negative as Java ints.
     * Any sign or range test on a language code has to allow for that; the 0x4... and 0x2... hex
     * codes have that bit clear and stay positive.
     */
    public static final int LANG_THAI_THAILAND = 0x80000514;
    public static final int LANG_VIETNAMESE_VIETNAM = 2200;
    public static final int LANG_KOREAN = 0x80003AFC;
    public static final int LANG_JAPANESE = 0x80003A98;
    public static final int LANG_CHINESE_PRC = 0x80003EE4;
    public static final int LANG_CHINESE_TAIWAN = 0x80003EE6;
    public static final int LANG_CHINESE_HONGKONG = 0x80003EE5;
    public static final int LANG_BURMESE_U = 0x80001F40;
    public static final int LANG_BURMESE_Z = 0x80001F41;
    public static final int LANG_ARABIC_ARAB = 1200;
    public static final int LANG_TAGALOG_PHILIPPINES = 1400;
    public static final int LANG_LATVIAN_LATVIAN = 6000;
    public static final int LANG_LITHUANIAN_LITHUANIAN = 6100;
    public static final int LANG_ESTONIAN = 7400;
    public static final int LANG_FARSI = 7600;
    public static final int LANG_HINDI_INDIA = 1800;
    public static final int LANG_HINDI_ABC = 0x40000709;
    public static final int LANG_HINGLISH_INDIA = 1802;
    public static final int LANG_BENGALI_BENGAL = 3800;
    public static final int LANG_PUNJABI_DEVANAGARI = 8200;
    public static final int LANG_PUNJABI_ARABIC = 8201;
    public static final int LANG_CEBUANO = 7100;
    public static final int LANG_GUJARATI = 7900;
    public static final int LANG_ODIA = 8100;
    public static final int LANG_TELUGU = 8900;
    public static final int LANG_KASHMIRI_KASHMI = 5200;
    public static final int LANG_KASHMIRI_ARABIC = 5201;
    public static final int LANG_MALAYALAM_INDIA = 5600;
    public static final int LANG_MAITHILI_INDIA = 5300;
    public static final int LANG_MACEDONIAN_INDIA = 5700;
    public static final int LANG_URDU_INDIA = 3700;
    public static final int LANG_URDU_PAKISTAN = 3701;
    public static final int LANG_KONKANI_DEVANAGARI = 5000;
    public static final int LANG_KONKANI_KANADA = 5100;
    public static final int LANG_NEPALI_NEPAL = 3900;
    public static final int LANG_NEPALI_INDIA = 3901;
    public static final int LANG_TAMIL = 8800;
    public static final int LANG_SANSKRIT = 8300;
    public static final int LANG_BODO_INDIA = 4800;
    public static final int LANG_SANTHALI = 8400;
    public static final int LANG_DOGRI = 7200;
    public static final int LANG_MANIPURI_INDIA = 5500;
    public static final int LANG_MARATHI_INDIA = 5800;
    public static final int LANG_SINDHI_DEVANGARI = 8500;
    public static final int LANG_SINDHI_ARABIC = 8501;
    public static final int LANG_SINHALA_INDIA = 3600;
    public static final int LANG_KANNADA_INDIA = 5400;
    public static final int LANG_OROMO = 12900;
    public static final int LANG_MALAGASY_MALAGASY = 5900;
    public static final int LANG_SOMALI = 13600;
    public static final int LANG_KHMER_KHMER = 0x80001900;
    public static final int LANG_LAOS_LANTIAN = 0x80001838;
    public static final int LANG_HEBREW = 6600;
    public static final int LANG_ARMENI_ARMENIAN = 6800;
    public static final int LANG_GEORGIAN = 6500;
    public static final int LANG_KYRGYZ_KYRGYZ = 6300;
    public static final int LANG_AZERBAIJANI_AZERBAIJA = 4400;
    /**
     * Differs from LANG_AZERBAIJANI_AZERBAIJA only by its last letter, but holds a separate code
     * (3500 rather than 4400). The two are not interchangeable.
     */
    public static final int LANG_AZERBAIJANI_AZERBAIJAN = 3500;
    public static final int LANG_TETUM = 14000;
    public static final int LANG_HAUSA = 11100;
    public static final int LANG_WELSH = 15300;
    public static final int LANG_ARAGONESE_ARAGON = 4100;
    public static final int LANG_ASSAMESE_ASSAM = 4200;
    public static final int LANG_ASTURIAN_ASTURIAN = 4300;
    public static final int LANG_BASHKIR_BASHKIR = 4500;
    public static final int LANG_CATALAN = 6900;
    public static final int LANG_CHECHEN = 7000;
    public static final int LANG_BASQUE = 7500;
    public static final int LANG_BAMBARA = 9700;
    public static final int LANG_AKAN = 9300;
    public static final int LANG_BRETON_BRETON = 4700;
    public static final int LANG_BOSNIAN_BOS = 4900;
    public static final int LANG_ALBANIAN = 8700;
    public static final int LANG_MALAYSIAN_MALAYSIA = 2900;
    public static final int LANG_SERBIAN_LATIN = 3000;
    public static final int LANG_SERBIAN_CYRIL = 3001;
    public static final int LANG_TATAR = 9100;
    public static final int LANG_ICELANDIC_ICELAND = 6700;
    public static final int LANG_SWAHILI = 8600;
    public static final int LANG_GALICIAN = 7800;
    public static final int LANG_HAWAIIAN = 11200;
    public static final int LANG_HAITIAN = 11400;
    public static final int LANG_CORSICAN = 9900;
    public static final int LANG_YORUBA = 14800;
    public static final int LANG_GUJLISH = 10900;
    public static final int LANG_DHIVEHI = 10100;
    public static final int LANG_JOLAFONYI = 10200;
    public static final int LANG_TAMAZIGHT = 9600;
    public static final int LANG_ARAMAIC = 9400;
    public static final int LANG_KURDISH = 9800;
    public static final int LANG_JAVANESE_JAVA = 4000;
    public static final int LANG_CHICHEWA = 12800;
    public static final int LANG_UYGHUR = 9200;
    public static final int LANG_IRISH = 7700;
    public static final int LANG_LUXEMBOURGISH = 15400;
    public static final int LANG_MONGOLIAN = 15500;
    public static final int LANG_LOWGERMAN = 15600;
    public static final int LANG_MNI_ME = 16200;
    public static final int LANG_MNI_ME_ABC = 0x40003F49;
    public static final int LANG_SAT_OL = 16300;
    public static final int LANG_SAT_OL_ABC = 0x40003FAD;
    public static final int LANG_OCCITAN = 15700;
    public static final int LANG_SUNDANESE = 15800;
    public static final int LANG_TAJIK = 15900;
    public static final int LANG_UZBEK_UZBEKISTAN = 3200;
    public static final int LANG_WARAY = 16000;
    public static final int LANG_SCOTTISH = 10800;
    public static final int LANG_FAROESE = 10500;
    public static final int LANG_FRIULIAN = 10700;
    public static final int LANG_MANX = 11000;
    public static final int LANG_CHUVASH = 15200;
    public static final int LANG_HILIGAYNON = 11300;
    public static final int LANG_PAPIAMENTO_ARUBA = 13000;
    public static final int LANG_PAPIAMENTO_CURACAO = 13001;
    public static final int LANG_PASHTO = 13200;
    public static final int LANG_KAZAKH_KAZAKSTAN = 3100;
    public static final int LANG_ESPERANTO = 7300;
    public static final int LANG_SICILIAN = 13500;
    public static final int LANG_MARSHALLESE = 12000;
    public static final int LANG_TIBETAN = 0x800011F8;
    public static final int LANG_FRISIAN = 10600;
    public static final int LANG_NKO = 12500;
    public static final int LANG_KABARDIAN = 11700;
    public static final int LANG_MOSSI = 12200;
    public static final int LANG_MALTESE = 12400;
    public static final int LANG_RWANDA = 13300;
    public static final int LANG_TURKMEN = 14100;
    public static final int LANG_IGBO = 11500;
    public static final int LANG_FIJIAN = 10400;
    public static final int LANG_SESOTHO = 13800;
    public static final int LANG_SWAZI = 13700;
    public static final int LANG_SYRIAC = 13900;
    public static final int LANG_TSWANA = 14200;
    public static final int LANG_EWE = 10300;
    public static final int LANG_XHOSA = 14600;
    public static final int LANG_TSONGA = 14300;
    public static final int LANG_ZULU = 14900;
    public static final int LANG_SOUTHERN = 12600;
    public static final int LANG_NORTHERN = 12700;
    public static final int LANG_MARANAO = 12300;
    public static final int LANG_MAORI = 12100;
    public static final int LANG_LINGALA = 11900;
    public static final int LANG_KASHUBIAN = 10000;
    public static final int LANG_VENDA = 14500;
    public static final int LANG_YAKUT = 13400;
    public static final int LANG_YIDDISH = 14700;
    public static final int LANG_UDMURT = 14400;
    public static final int IME_LANG_SMALL_HINGLISH = 0x20004E20;

    /**
     * The only state on the Java side. Nothing in this class reads it, and no Java method here
     * sets it after construction.
     */
    private final int id;

    /**
     * Private and not called anywhere in this class, so an Ime is obtained through the native
     * create rather than through new.
     */
    private Ime(int id) {
        this.id = id;
    }

    /**
     * Static, unlike the other native methods, because it returns the Ime instance that the
     * instance methods are then called on.
     */
    public static native Ime create(int type, String path, String assetsPath);

    public native Session createSession();

    public native String getLastError();

    public native boolean destroySession(Session session);

    public native boolean destroy();

    /**
     * Takes the whole layout as an array of Key2 together with a width and height as floats. The
     * boolean result is the only sign of success, with getLastError for details.
     */
    public native boolean setKeyboardLayout(Key2[] layout, float width, float height);

    public native boolean setProperty(String key, String value);

    public native String getProperty(String key);

    public native boolean loadExtraDictionary(int type, String path, String locale);

    public native boolean unloadDictionary(int type);

    public native boolean unloadAllDictionary();

    public native boolean clearLearn();

    public native boolean flushLearn();

    /**
     * Has the same id-only shape as Ime and also a private constructor, so a Session comes from
     * Ime.createSession. Nothing on the Java side ties a Session back to its Ime.
     */
    @NoProguard
    public static class Session {
        private final int id;

        private Session(int id) {
            this.id = id;
        }

        /**
         * Converts buffer and reads back the full list only when convert returns true. When
         * convert fails it returns a new empty array instead of reading, so callers can iterate
         * the result on that path without a null check.
         */
        public Candidate[] getCandidates(String buffer, int caseType) {
            return convert(buffer, caseType) ? getCandidates() : new Candidate[0];
        }

        /**
         * The same convert-then-read pairing, passing the KeyStroke array through to the native
         * convert together with buffer and caseType.
         */
        public Candidate[] getCandidates(String buffer, KeyStroke[] ks, int caseType) {
            return convert(buffer, ks, caseType) ? getCandidates() : new Candidate[0];
        }

        /**
         * The same pairing with no buffer, using the one-argument convert. Whatever input it works
         * on is decided on the native side.
         */
        public Candidate[] getCandidates(int caseType) {
            return convert(caseType) ? getCandidates() : new Candidate[0];
        }

        public native boolean setProperty(String key, String value);

        public native String getProperty(String key);

        public native String getLastError();

        public native boolean setCandidateLimit(int maxCandidate);

        public native boolean reset();

        public native boolean enter();

        /**
         * There are four convert overloads. The three that take caseType with zero, one or two
         * other arguments have Java wrappers above. The int-array form taking id and subId has
         * none, so its caller must call getCandidates itself.
         */
        public native boolean convert(int caseType);

        public native boolean convert(String buffer, int caseType);

        public native boolean convert(String buffer, KeyStroke[] ks, int caseType);

        public native boolean convert(int[] id, int[] subId, int caseType);

        /**
         * Two select overloads, one taking String arrays and one taking Candidate arrays, each in
         * three groups. undoSelect exists only in the String form.
         */
        public native boolean select(String[] buffer, String[] left, String[] completions);

        public native boolean undoSelect(String[] buffer, String[] left, String[] completions);

        public native boolean select(Candidate[] bufferCands, Candidate[] leftCands, Candidate[] completionCands);

        public native boolean pushHistory(Candidate c);

        public native boolean popHistory();

        public native boolean clearHistory();

        /**
         * Can be read after a convert together with the two-int getCandidates, which takes a start
         * and a length instead of returning the whole list.
         */
        public native int candidateNumber();

        /**
         * Differs from the Java getCandidates(int caseType) only in its argument count. A call
         * with one int converts first, while a call with two ints only reads and does not convert.
         */
        public native Candidate[] getCandidates(int start, int length);

        /**
         * The plain read that every Java getCandidates wrapper calls after a convert that returned
         * true.
         */
        public native Candidate[] getCandidates();
    }
}
