/*
 * Bridges the app to a native input-method engine. A lazily created singleton installs dictionary
 * files from the assets, opens them in the core, and then forwards key, touch, slide and paging
 * events through the handleInput variants, keeping the returned status bits in mStatus. Candidate
 * and composing text come back packed in shared output arrays such as mOutputChars. The split
 * helpers turn that data into pooled StringBuilders and Counters, which the provider and
 * composition-source objects hand to the candidate cache and input buffer, while mLocalOffset
 * keeps the visible page aligned with the cached list. Cloud and commit-search data pass through
 * lazily allocated buffers, and static helpers pack and test mode words that hold a keyboard type
 * in bits 16-23 and an input type in the low byte.
 */
package com.sohu.inputmethod.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.wellelor.superime.R;
import com.sohu.inputmethod.checksum.FileHasher;
import com.sohu.inputmethod.core.Counters;
import com.sohu.inputmethod.core.ExtendedCounters;
import com.sohu.inputmethod.core.LinkedNode;
import com.sohu.inputmethod.download.AppEnvironment;
import com.sohu.inputmethod.crypto.CryptoUtil;
import com.sohu.inputmethod.crypto.StreamCloser;
import com.sohu.inputmethod.settings.ImeSettings;
import com.sohu.inputmethod.shotdict.CandidateCache;
import com.sohu.inputmethod.shotdict.FileUtils;
import com.sohu.inputmethod.shotdict.InputBuffer;
import com.sohu.inputmethod.shotdict.SogouAppApplication;
import com.sohu.inputmethod.shotdict.StringBuilderPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMEInterface {
	private static final String TAG = "SogouIME API";
	private static final boolean DEBUG = true;
	private static final int BUFFER_SIZE = 8192;

	/**
	 * The order of this array matches the type values offset by IME_TYPE_MIN: index 0 "EDIT" maps
	 * to -2, index 4 "PY" to 2 and index 9 "WUBI" to 7. getIMETypeByName and getIMETypeByIndex
	 * rely on that order, so entries can only be reordered together with the type constants.
	 */
	public static final CharSequence[] IME_NAMES = { "EDIT", "12", "AB", "EN",
			"PY", "BH", "HW", "HWFULL", "VOICE", "WUBI" };
	public static final int TOTAL_IME_NUM = 3;

	// keyboards
	public static final int IME_KEYBOARDS = 2;
	/**
	 * Keyboard codes are stored in bits 16-23 of a mode word through IME_OFFSET_KEYBOARD.
	 * IME_KEYBOARD_MIN is the base that getKeyboardIndexByType and getKeyboardTypeByIndex subtract
	 * and add.
	 */
	public static final int IME_KEYBOARD_MIN = 1;
	public static final int IME_KEYBOARD_ANY = 0;
	public static final int IME_KEYBOARD_PHONE = 1;
	public static final int IME_KEYBOARD_QWERTY = 2;
	public static final int IME_KEYBOARD_COMPACT_QWERTY = 3;
	public static final int IME_KEYBOARD_SP_QWERTY = 4;
	public static final int IME_KEYBOARD_SP_PHONE = 5;

	/**
	 * IME_TYPE_NONE equals the mask value 255, the largest type the low byte of a mode can carry.
	 */
	public static final int IME_TYPE_NONE = 255;
	public static final int IME_TYPE_MASK = 255;
	/**
	 * EDIT (-2) and DIGIT (-1) sit below IME_TYPE_RAW, so isAlphabetMode, which accepts only types
	 * of at least 0, rejects both.
	 */
	public static final int IME_TYPE_EDIT = -2;
	public static final int IME_TYPE_MIN = IME_TYPE_EDIT;

	public static final int IME_TYPE_DIGIT = -1;

	public static final int IME_TYPE_ENGLISH = 1;
	public static final int IME_TYPE_PINYIN = 2;
	public static final int IME_TYPE_BIHUA = 3;
	public static final int IME_TYPE_HANDWRITING = 4;
	public static final int IME_TYPE_HANDWRITING_FULLSCREEN = 5;
	public static final int IME_TYPE_VOICE = 6;
	public static final int IME_TYPE_WUBI = 7;
	public static final int IME_TYPE_QWERTY_BRAILE = 107;
	public static final int IME_TYPE_HALF_BRAILE = 108;

	public static final int IME_TYPE_RAW = 0;

	/**
	 * The Latin range 0..1 and the Chinese range 2..4 are the cycles that getNextIMEType walks.
	 * Wubi (7) lies outside the Chinese range, so isChineseIME adds it separately.
	 */
	private static final int IME_TYPE_LATIN_START = 0;
	private static final int IME_TYPE_LATIN_END = 1;
	private static final int IME_TYPE_CHINESE_START = 2;
	private static final int IME_TYPE_CHINESE_END = 4;

	public static final int IME_WUBI_5_CODE = 2;
	public static final int IME_WUBI_4_CODE = 1;

	public static final int IME_ZUCI_TYPE = 1;

	public static final int IME_SUPER_CHINESE_STATE = 0;
	public static final int IME_SUPER_ENGLISH_STATE = IME_SUPER_CHINESE_STATE + 1;
	public static final int IME_SUPER_DIGIT_STATE = IME_SUPER_ENGLISH_STATE + 1;
	public static final int IME_SUPER_SYMBOL_STATE = IME_SUPER_DIGIT_STATE + 1;
	public static final int IME_SUPER_SLIDE_STATE = IME_SUPER_SYMBOL_STATE + 1;
	public static final int IME_SUPER_RAW_STATE = -1;

	public static final int IME_ASSOCIATION_FUNC_TYPE_HW = 0;
	public static final int IME_ASSOCIATION_FUNC_TYPE_EMAIL_SUFFIX = IME_ASSOCIATION_FUNC_TYPE_HW + 1;
	public static final int IME_ASSOCIATION_FUNC_TYPE_BACKSPACE = IME_ASSOCIATION_FUNC_TYPE_EMAIL_SUFFIX + 1;
	public static final int IME_ASSOCIATION_FUNC_TYPE_TRIGRAM = IME_ASSOCIATION_FUNC_TYPE_BACKSPACE + 1;

	/**
	 * A mode word is keyboard << 16 | type. For example, IME_MODE_PY_QWERTY = 2 << 16 | 2 =
	 * 0x20002, and getKeyboardType and getIMEType both recover 2 from it.
	 */
	private static final int IME_OFFSET_KEYBOARD = 16;

	public static final int IME_MODE_BIHUA_PHONE = ((IME_KEYBOARD_PHONE << IME_OFFSET_KEYBOARD) | IME_TYPE_BIHUA);

	public static final int IME_MODE_EN_PHONE = ((IME_KEYBOARD_PHONE << IME_OFFSET_KEYBOARD) | IME_TYPE_ENGLISH);
	public static final int IME_MODE_PY_PHONE = ((IME_KEYBOARD_PHONE << IME_OFFSET_KEYBOARD) | IME_TYPE_PINYIN);
	public static final int IME_MODE_WUBI = IME_KEYBOARD_QWERTY
			<< IME_OFFSET_KEYBOARD | IME_TYPE_WUBI;

	public static final int IME_MODE_SP_PHONE = ((IME_KEYBOARD_SP_PHONE << IME_OFFSET_KEYBOARD) | IME_TYPE_PINYIN);

	public static final int IME_MODE_EN_QWERTY = ((IME_KEYBOARD_QWERTY << IME_OFFSET_KEYBOARD) | IME_TYPE_ENGLISH);
	public static final int IME_MODE_PY_QWERTY = ((IME_KEYBOARD_QWERTY << IME_OFFSET_KEYBOARD) | IME_TYPE_PINYIN);

	public static final int IME_MODE_SP_QWERTY = ((IME_KEYBOARD_SP_QWERTY << IME_OFFSET_KEYBOARD) | IME_TYPE_PINYIN);

	/**
	 * Type RAW (0) makes isPredictionOn false, so setMode returns IME_OK for these modes without
	 * calling the core.
	 */
	public static final int IME_MODE_EN_QWERTY_WITHOUT_PREDICTION = ((IME_KEYBOARD_QWERTY << IME_OFFSET_KEYBOARD) | IME_TYPE_RAW);
	public static final int IME_MODE_RAW = ((IME_KEYBOARD_ANY << IME_OFFSET_KEYBOARD) | IME_TYPE_RAW);

	public static final int IME_PREDICTION_NONE = 0;
	public static final int IME_PREDICTION_ONCE = IME_PREDICTION_NONE + 1;
	public static final int IME_PREDICTION_UNLIMITED = -1;

	public static final int IME_COMMIT_ORIGIN = 0;
	public static final int IME_COMMIT_DEFAULT = IME_COMMIT_ORIGIN + 1;
	public static final int IME_COMMIT_DIGITS = IME_COMMIT_DEFAULT + 1;

	public static final int MAX_WORD_LENGTH = 64;
	public static final int MAX_CODE_LENGTH = 16;
	public static final int MAX_COMPOSING_LENGTH = 1024;
	public static final int MAX_COMMITPINYIN_LENGTH = 1024;

	public static final int MAX_CORRECT_RESULT_LENGTH = 128;
	private static final int MAX_COMMIT_SEARCH_RESULT_LENGTH = 1024;
	private static final int MAX_COMMIT_SEARCH_PARSED_LENGTH = 1024;

	private static final int MAX_COMMIT_SEARCH_UPLOAD_LENGTH = 512;
	private static final int MAX_COMMIT_SEARCH_INPUT_LENGTH = 126;

	public static final int MAX_HW_MARKED_PINYIN_LENGTH = 37;
	public static final int MAX_TONE_LENGTH = 7;
	public static final int MAX_SLIDE_INPUT_LENGTH = 8;
	// candidate

	public static final int IME_CANDIDATE_PAGE = 16;
	/**
	 * The candidate flags share the status word with the post-key bits. The paging code treats a
	 * core result with IME_CANDIDATE_PAGE or IME_CANDIDATE_WORD set as a successful page move, and
	 * IME_LAST_PAGE (32) makes the fetchers append a null end marker.
	 */
	public static final int IME_CANDIDATE_CODE = 4;
	public static final int IME_CANDIDATE_WORD = 2;

	public static final int IME_FIRST_PAGE = 64;
	public static final int IME_LAST_PAGE = 32;

	// candidate dictionary type
	public static final int IME_CAND_DICT_TYPE_NONE = 0;
	/**
	 * Each dictionary type is the previous one plus one, so inserting a member renumbers every
	 * later value. With the present list SYS is 1, USER 5, PY_USR_BIGRAM 15, PY_SYS_BIGRAM 19,
	 * PY_SYS_PRED_BIGRAM 23 and IME_CAND_DICT_TYPE_MAX 31.
	 */
	public static final int IME_CAND_DICT_TYPE_SYS = IME_CAND_DICT_TYPE_NONE + 1;
	public static final int IME_CAND_DICT_TYPE_SYS_USER = IME_CAND_DICT_TYPE_SYS + 1;
	public static final int IME_CAND_DICT_TYPE_SMILE = IME_CAND_DICT_TYPE_SYS_USER + 1;
	public static final int IME_CAND_DICT_TYPE_HYBRID = IME_CAND_DICT_TYPE_SMILE + 1;
	public static final int IME_CAND_DICT_TYPE_USER = IME_CAND_DICT_TYPE_HYBRID + 1;
	public static final int IME_CAND_DICT_TYPE_CORRECT = IME_CAND_DICT_TYPE_USER + 1;
	public static final int IME_CAND_DICT_TYPE_CELL = IME_CAND_DICT_TYPE_CORRECT + 1;
	public static final int IME_CAND_DICT_TYPE_CONTACTS = IME_CAND_DICT_TYPE_CELL + 1;
	public static final int IME_CAND_DICT_TYPE_SENTENCE = IME_CAND_DICT_TYPE_CONTACTS + 1;
	public static final int IME_CAND_DICT_TYPE_CLOUD = IME_CAND_DICT_TYPE_SENTENCE + 1;
	public static final int IME_CAND_DICT_TYPE_USER_USER = IME_CAND_DICT_TYPE_CLOUD + 1;
	public static final int IME_CAND_DICT_TYPE_EX_USER = IME_CAND_DICT_TYPE_USER_USER + 1;
	public static final int IME_CAND_DICT_TYPE_TR_USER = IME_CAND_DICT_TYPE_EX_USER + 1;
	public static final int IME_CAND_DICT_TYPE_PERSON_USER = IME_CAND_DICT_TYPE_TR_USER + 1;
	public static final int IME_CAND_DICT_TYPE_PY_USR_BIGRAM = IME_CAND_DICT_TYPE_PERSON_USER + 1;
	public static final int IME_CAND_DICT_TYPE_PY_UM = IME_CAND_DICT_TYPE_PY_USR_BIGRAM + 1;
	public static final int IME_CAND_DICT_TYPE_PY_UM_SYS_USR = IME_CAND_DICT_TYPE_PY_UM + 1;
	public static final int IME_CAND_DICT_TYPE_PY_UM_USR = IME_CAND_DICT_TYPE_PY_UM_SYS_USR + 1;
	public static final int IME_CAND_DICT_TYPE_PY_SYS_BIGRAM = IME_CAND_DICT_TYPE_PY_UM_USR + 1;
	public static final int IME_CAND_DICT_TYPE_PY_SPLIT_INPUT = IME_CAND_DICT_TYPE_PY_SYS_BIGRAM + 1;
	public static final int IME_CAND_DICT_TYPE_PY_USR_JP = IME_CAND_DICT_TYPE_PY_SPLIT_INPUT + 1;
	public static final int IME_CAND_DICT_TYPE_PY_USR_PRED_BIGRAM = IME_CAND_DICT_TYPE_PY_USR_JP + 1;
	public static final int IME_CAND_DICT_TYPE_PY_SYS_PRED_BIGRAM = IME_CAND_DICT_TYPE_PY_USR_PRED_BIGRAM + 1;

	public static final int IME_CAND_DICT_TYPE_PIC = IME_CAND_DICT_TYPE_PY_SYS_PRED_BIGRAM + 1;
	public static final int IME_CAND_DICT_TYPE_PIC_USER = IME_CAND_DICT_TYPE_PIC + 1;
	public static final int IME_CAND_DICT_TYPE_SMILE_USER = IME_CAND_DICT_TYPE_PIC_USER + 1;
	public static final int IME_CAND_DICT_TYPE_PIC_ASSOC = IME_CAND_DICT_TYPE_SMILE_USER + 1;
	public static final int IME_CAND_DICT_TYPE_PIC_ASSOC_USER = IME_CAND_DICT_TYPE_PIC_ASSOC + 1;
	public static final int IME_CAND_DICT_TYPE_SMILE_ASSOC_USER_DICT = IME_CAND_DICT_TYPE_PIC_ASSOC_USER + 1;

	public static final int IME_CAND_DICT_TYPE_OTHER_DEV_DICT = IME_CAND_DICT_TYPE_SMILE_ASSOC_USER_DICT + 1;

	public static final int IME_CAND_DICT_TYPE_MAX = IME_CAND_DICT_TYPE_OTHER_DEV_DICT + 1;

	/**
	 * These are parameter ids for setParameter, and their values are not in declaration order (14,
	 * 15, 16 and 18-20 are scattered). The number itself is what the core receives, so ids must be
	 * matched by value.
	 */
	public static final int IME_PARAM_NONE = 0;
	public static final int IME_PARAM_ENCODING = 1;
	public static final int IME_PARAM_FUZZY = 2;
	public static final int IME_PARAM_PREDICTION = 3;
	public static final int IME_PARAM_LATIN_SORT = 4;
	public static final int IME_PARAM_EDITING = 5;
	public static final int IME_PARAM_ENABLE_CHT = 6;
	public static final int IME_PARAM_JIANPIN = 7;
	public static final int IME_PARAM_CAPSLOCK = 8;
	public static final int IME_PARAM_SENTENCE = 9;
	public static final int IME_PARAM_CLOUD = 10;
	public static final int IME_PARAM_PERSON_NAME_MODE = 16;
	public static final int IME_PARAM_RARE_WORDS_SHOW = 15;
	public static final int IME_PARAM_HYBRID_MODE = 14;

	public static final int IME_PARAM_PHONE_CORRECT = 20;
	public static final int IME_PARAM_QWERTY_CORRECT = 19;

	public static final int IME_PARAM_CONTEXT_AWARE_ADJUST = 17;
	public static final int IME_PARAM_PREDICTION_PINYIN = 21;
	public static final int IME_PARAM_NAME_INDEFITY_SWITCH = 22;
	public static final int IME_PARAM_LOAD_EXT_DICT = 23;
	public static final int IME_PARAM_URL_EMAIL_MODE = 24;
	public static final int IME_PARAM_QQ_OR_WEIXIN = 25;
	public static final int IME_PARAM_INSTANT_MSG = 26;
	public static final int IME_PARAM_PHONE_KEYBOARD_APOSTROPHE = 27;
	public static final int IME_PARAM_ZHANLIAN_FIRST_SCREEN_CAND_NUM = 28;
	public static final int IME_PARAM_SHUT_DOWN_USER_DATA = 29;
	public static final int IME_PARAM_SET_SENTENCE_START = 30;
	public static final int IME_PARAM_SET_WUBI = 31;
	public static final int IME_PARAM_RESET_BACKSPACE_ASSOCIATION = 32;
	public static final int IME_PARAM_COMPOSING_EDIT_CURSOR = 33;
	public static final int IME_PARAM_LOAD_DUALISTICDICT = 18;

	// Param for getCoreInfo()
	public static final int IME_CORE_INFO_IS_SINGLE_WORD_USER = 0;
	/**
	 * These are selectors for getCoreInfo. haveCoreMijiInfo reads IME_CORE_INFO_HAVE_CORE_MIJI and
	 * treats any positive result as true.
	 */
	public static final int IME_CORE_INFO_PSEUDO_TIME = 1;
	public static final int IME_CORE_INFO_WRITE_BACK_TIME = 2;
	public static final int IME_CORE_INFO_SENTENCE_STATE = 3;
	public static final int IME_CORE_INFO_HAVE_CORE_MIJI = 4;
	public static final int IME_CORE_INFO_HAVE_BACKSPACE_ASSO = 5;
	public static final int IME_CORE_INFO_MAKE_BACKSPACE_ASSO = 6;
	public static final int IME_CORE_INFO_WORDCOUNTOFUSRDICT = 7;
	// info
	public static final int IME_INFO_CURSOR_POSITION = 1;
	/**
	 * These are selectors for getComposingInfo. mSogouIMEComposingSource uses
	 * IME_INFO_COMMITTED_LENGTH as its source length and IME_INFO_COMPOSING_TEXT_CURSOR_FLAG as
	 * its cursor.
	 */
	public static final int IME_INFO_COMMITTED_LENGTH = 2;
	public static final int IME_INFO_CURSOR_LFET_CHAR = 3;
	public static final int IME_INFO_INPUT_LENGTH = 4;
	public static final int IME_INFO_OFFSET_INPUT_LENGTH = 5;
	public static final int IME_INFO_SELECT_OFFSET_LENGTH = 6;
	public static final int IME_INFO_COMPOSING_LENGTH = 7;
	public static final int IME_INFO_INPUT_SELECT_OFFSET_LENGTH = 8;
	public static final int IME_INFO_LAST_BACKSPACE_CHARACTER_INPUT_MODE = 9;
	public static final int IME_INFO_SLIDE_INPUT_LENGTH = 10;
	public static final int IME_INFO_FILTER_DETERMINED = 11;
	public static final int IME_INFO_ASSOCIATE_EMAIL_SUFFIX = 12;
	public static final int IME_INFO_CAN_SHOW_FLOAT_CANDIDATE_CODE = 13;
	public static final int IME_INFO_COMPOSING_TEXT_CURSOR_FLAG = 14;

	// post key
	public static final int IME_COMPOSING_TEXT = 1;
	/**
	 * These are status bits returned by the core and kept in mStatus. IME_COMMITTED_DONE (15) sets
	 * bits 1|2|4|8. 71 sets 64|4|2|1, the same bits as IME_FIRST_PAGE | IME_CANDIDATE_CODE |
	 * IME_CANDIDATE_WORD | IME_COMPOSING_TEXT, and refresh passes it as the type.
	 */
	public static final int IME_COMMITTED_TEXT = 8;
	public static final int IME_COMMITTED_DONE = 15;
	public static final int IME_COMPOSING_DONE = 71;
	public static final int IME_ASSOCIATE_DONE = 71;

	// candidate info
	public static final int IME_CAND_INFO_NONE = 0;
	public static final int IME_CAND_INFO_DICT_TYPE = 1;
	public static final int IME_CAND_INFO_LAST_COMMITED_WORD = 2;
	public static final int IME_CAND_INFO_IS_CHINESE_ASSOCIATION = 3;
	public static final int IME_CAND_INFO_IS_PERSON_NAME = 4;
	public static final int IME_CAND_INFO_IS_HIGHLIGHT_WORD = 5;
	public static final int IME_CAND_INFO_IS_CORRECT_WORD = 6;
	/**
	 * Evaluates to 6, the value of IME_CAND_INFO_IS_CORRECT_WORD.
	 */
	public static final int EXTRA_CANDIDATE_INFO_LENGH = (IME_CAND_INFO_IS_CORRECT_WORD + 1 - 1);

	public static final int IME_CORRECT_INFO_COMPOSING_MADE = 2;

	public static final int IME_PAGE_CHANGED = 18;

	public static final int IME_ARC_MATCH_TYPE = 0;

	/**
	 * The HIT_* values are distinct single bits (1, 2, 4, 32, 128, 256, 512, 65536), so several
	 * can be OR-ed into one mask and tested separately.
	 */
	public static final int HIT_PINYIN_ARC_SYLLABLE = 1;
	public static final int HIT_PINYIN_ARC_OTHER = 2;
	public static final int HIT_PINYIN_ARC_END = 32;
	public static final int HIT_CORRECT_KEY = 4;
	public static final int HIT_CORRECT_POS = 128;
	public static final int HIT_CORRECT_PLACE_FIRST = 256;
	public static final int HIT_CORRECT_CACHE = 512;
	public static final int HIT_CORRECT_PHONE_KEY = 65536;

	public static final int FILTER_CATEGORY_PY = 0;
	public static final int FILTER_CATEGORY_BH = 1;
	public static final int FILTER_CATEGORY_EN = 2;
	public static final int FILTER_CATEGORY_DIGIT = 3;

	public static final int EXPRESSION_ASSOCIATION_MAX_NUM = 3;

	/**
	 * These are instance result codes compared with native returns. The cloud methods treat IME_OK
	 * as success, and getFreedomCloudStream stops only on IME_NO_CLOUD.
	 */
	public final int IME_NO_CLOUD = -4;
	public final int IME_OK = 0;
	public final int IME_ERROR = -1;

	/**
	 * These are type codes for storeSerializedData2File and isSerDataFileLegal. Only PY and BH get
	 * file-existence checks before the native validation; BOTH goes straight to the native check.
	 */
	public static final int IME_SER_DATA_PY = 0;
	public static final int IME_SER_DATA_BH = 1;
	public static final int IME_SER_DATA_BOTH = 2;

	public static final int IME_SHIFT_OFF = 1;
	public static final int IME_SHIFT_ON = 2;

	public static final int IME_BACKSPACE_COMPOSING_EDITOR_LONG_PRESS = 100;
	public static final int IME_BACKSPACE_SLIDE_INPUT_SLIDE_CURSOR = -1;

	// key used to decrypt the bundled dictionary checksum
	public static String KEY1 = "YOUR_DICT_CHECKSUM_KEY";

	/**
	 * This is the singleton. It is volatile so that the unlocked first check in getInstance sees a
	 * fully constructed object.
	 */
	private static volatile IMEInterface mIMEInterface = null;

	protected static byte[] buf = new byte[BUFFER_SIZE];
	public boolean mSourceFromSougIME;

	/**
	 * The serialized-data file names below are appended straight onto this path, so the path must
	 * end with a separator.
	 */
	public String SER_DATA_FILE_PATH = "/data/data/com.wellelor.superime/files/.dict/";
	public String SER_DATA_PY_BIGRAM_FILE_NAME = "sgim_bigram_serdata.bin";
	public String SER_DATA_PY_SYS_FILE_NAME = "sgim_sys_serdata.bin";
	public String SER_DATA_BH_FILE_NAME = "sgim_bh_serdata.bin";
	/**
	 * When this is true, copyAssetFile skips the quick keep-if-present test for sgim_sys.bin and
	 * goes on to the MD5 comparison.
	 */
	private static boolean mCrashFileExist = false;
	public String NATIVE_CRASH_LOG_PATH = android.os.Environment
			.getExternalStorageDirectory().getPath() + "/sogou/native_crash.txt";

	/**
	 * This is static so that inComposingEditor can be read without an instance;
	 * enterComposingEditor is the only writer shown.
	 */
	private static boolean sInComposingEditor;

	private int mNativeContext;

	/**
	 * The pool starts null, and every split helper and provider recycle call dereferences it.
	 * setPool must therefore run before any candidates are fetched or recycled.
	 */
	private StringBuilderPool mStringPool;

	/**
	 * This shared 2240-char output buffer is written by the candidate, input-text, composing,
	 * correction and cloud-alternative native calls. Each call overwrites the previous contents,
	 * so results are copied into builders or lists before the next native call.
	 */
	private char[] mOutputChars = new char[2240];

	/**
	 * This holds the status bits of the last handled input. appendCandidateCodes and
	 * appendCandidateWords test IME_LAST_PAGE in it, and updateComposingText picks the builder to
	 * fill from it. reset, setStatus, associate and addSlideInputPoint also overwrite it.
	 */
	private int mStatus;

	private char mCursorFlags[] = new char[128];
	/**
	 * 32 * 64 = 2048 shorts. getCorrectInfo fills this array with packed position pairs, which
	 * fillPositions unpacks.
	 */
	private short[] mOutputCorrectInfo = new short[MAX_CODES * MAX_WORD_LENGTH];
	/**
	 * This 64-char buffer holds a NUL-terminated word. It is shared by getFirstCandBeforeCaAdjust
	 * and selectHWCandidate.
	 */
	private char[] mCaFirstWord = new char[MAX_WORD_LENGTH];

	/**
	 * This 816-byte buffer is zeroed before each getWordData call and returned as is, so every
	 * caller receives the same array.
	 */
	private byte[] mOutputBytes = new byte[816];

	/**
	 * These arrays hold X and Y offsets parallel to the input chars; getInputTextWithPos
	 * interleaves them with the chars.
	 */
	private short[] mOutputPosX = new short[2048];
	private short[] mOutputPosY = new short[2048];
	private char[] mToneChars = new char[448];

	private ArrayList<LinkedNode> mFlxInfoList = new ArrayList<LinkedNode>();
	private ExtendedCounters mFlxCandidateInfo = null;

	public static final int MAX_CODES = 32;
	public static final int MAX_CANDS = 32;
	/**
	 * The default capacity is 64 (MAX_CODES * 2). handlePageDown and handlePageUp compare the
	 * cached list size against mCapacity to decide whether to recycle a page while fetching
	 * another.
	 */
	public static final int CANDIDATES_CAPACITY = MAX_CODES * 2;
	private int mCapacity = CANDIDATES_CAPACITY;

	private static final String EMPTY_TEXT = "";

	/**
	 * mLocalOffset is the index, in the cached candidate list, of the first candidate on the
	 * visible page, and paging moves it by step. Every handleInput call copies it into
	 * mLastLocalOffset and zeroes it, so resetLocalOffset and restoreSourceState can return to the
	 * page shown before that input.
	 */
	private int mLocalOffset = 0;
	private int mLastLocalOffset = 0;

	private byte[] mCommitSearchDownloadData;
	private byte[] mCommitSearchInputData;
	private char[] mCommitSearchParsedData;
	private byte[] mCommitSearchUploadData;

	public Map<String, String> mSmartSearchKeyValueMap = new HashMap<String, String>();
	public Map<String, String> mSmartSearchPingbackKeyValueMap = new HashMap<String, String>();

	/**
	 * This provider ignores start: fetching appends count words with their Counters at the end of
	 * the list, and recycling hands the range back to the pool.
	 */
	public CandidateCache.CandidateProvider mWordSource = new CandidateCache.CandidateProvider() {

		@Override
		public int fetchCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return appendCandidateWords(cands, counters, count);
		}

		@Override
		public int recycleCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return mStringPool.recycleRange(cands, counters, start, count);
		}
	};

	/**
	 * Fetching from this provider inserts the stored instant-message text at index 0 and then a
	 * null end marker, and it always reports one entry.
	 */
	public CandidateCache.CandidateProvider mSpecialSource = new CandidateCache.CandidateProvider() {

		@Override
		public int fetchCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return appendSpecialCandidateWords(cands, count);
		}

		@Override
		public int recycleCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return mStringPool.recycleRange(cands, counters, start, count);
		}
	};

	/**
	 * Recycling everything before appending means each fetch replaces the code list instead of
	 * extending it.
	 */
	public CandidateCache.CandidateProvider mCodeSource = new CandidateCache.CandidateProvider() {

		@Override
		public int fetchCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			mStringPool.recycleAll(cands, counters);
			return appendCandidateCodes(cands, count);
		}

		@Override
		public int recycleCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return mStringPool.recycleRange(cands, counters, start, count);
		}
	};

	/**
	 * Fetching from this provider puts the current raw input at the front of the list as a single
	 * candidate.
	 */
	public CandidateCache.CandidateProvider mDigitSource = new CandidateCache.CandidateProvider() {

		@Override
		public int fetchCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return appendCandidateDigits(cands, count);
		}

		@Override
		public int recycleCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return mStringPool.recycleRange(cands, counters, start, count);
		}
	};

	/**
	 * Like mCodeSource, each fetch empties the list first and then fills it with the stroke labels
	 * loaded from resources.
	 */
	public CandidateCache.CandidateProvider mStrokeSource = new CandidateCache.CandidateProvider() {
		@Override
		public int fetchCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			mStringPool.recycleAll(cands, counters);
			return appendCandidateStroke(cands, count);
		}

		@Override
		public int recycleCandidates(List<CharSequence> cands,
				List<Counters> counters, int start, int count) {
			return mStringPool.recycleRange(cands, counters, start, count);
		}
	};

	/**
	 * The constructor installs this composition source by default. It reads composing text,
	 * length, cursor and correction positions from the core.
	 */
	public InputBuffer.CompositionSource mSogouIMEComposingSource = new InputBuffer.CompositionSource() {

		@Override
		public void fillComposing(StringBuilder composing, StringBuilder hint) {
			updateComposingText(composing, hint);
		}

		@Override
		public int getSourceLength() {
			return IMEInterface.this
					.getComposingInfo(IMEInterface.IME_INFO_COMMITTED_LENGTH);
		}

		@Override
		public int getSourceCursor() {
			return IMEInterface.this
					.getComposingInfo(IMEInterface.IME_INFO_COMPOSING_TEXT_CURSOR_FLAG);
		}

		@Override
		public int fillPositions(ArrayList<Integer> composingPositions,
				ArrayList<Integer> sourcePositions) {
			// Each short packs the source position in its low byte and the composing position
			// above it; for example, 0x0305 yields source 5 and composing 3. Both lists are
			// appended to, not cleared, so the caller empties them first.
			int length = IMEInterface.this
					.getCorrectInfo(
							IMEInterface.IME_CORRECT_INFO_COMPOSING_MADE, -1,
							mOutputCorrectInfo);
			for (int i = 0; i < length; i++) {
				sourcePositions.add(mOutputCorrectInfo[i] & 0xFF);
				composingPositions.add(mOutputCorrectInfo[i] >> 8);
			}
			return length;
		}

	};

	/**
	 * This source shows the raw input text and reports no source length, cursor or position pairs.
	 */
	public InputBuffer.CompositionSource mComposingSourceDigits = new InputBuffer.CompositionSource() {

		@Override
		public void fillComposing(StringBuilder composing, StringBuilder hint) {
			getInputText(composing);
		}

		@Override
		public int fillPositions(ArrayList<Integer> composingPositions,
				ArrayList<Integer> sourcePositions) {
			return 0;
		}

		@Override
		public int getSourceLength() {
			return 0;
		}

		@Override
		public int getSourceCursor() {
			return 0;
		}
	};

	/**
	 * The public current source is set to mSogouIMEComposingSource by the constructor. Callers can
	 * switch it to the digit or handwriting source.
	 */
	public InputBuffer.CompositionSource mComposingSource;
	public String mHWCommitedData;
	private String mInstantMessageInfo;
	private String mInstantMessageIconID;

	/**
	 * This source makes mHWCommitedData the composing text with the cursor at its end; the hint is
	 * always empty, and a null value shows nothing.
	 */
	public InputBuffer.CompositionSource mHWComposingSource = new InputBuffer.CompositionSource() {

		@Override
		public void fillComposing(StringBuilder composing, StringBuilder hint) {
			composing.setLength(0);
			hint.setLength(0);
			if (mHWCommitedData != null)
				composing.append(mHWCommitedData);
		}

		@Override
		public int getSourceLength() {
			return (mHWCommitedData == null) ? 0 : mHWCommitedData.length();
		}

		@Override
		public int fillPositions(ArrayList<Integer> composingPositions,
				ArrayList<Integer> sourcePositions) {
			return 0;
		}

		@Override
		public int getSourceCursor() {
			return (mHWCommitedData == null) ? 0 : mHWCommitedData.length();
		}

	};

	/**
	 * mCloudDownLen is the number of bytes in mCloudOutputBytes that getCloudResult decodes, where
	 * -1 means nothing is pending. mCloudUploadLen is set by the stream getters from the length
	 * prefix the core writes.
	 */
	public static int mCloudDownLen = -1;
	public static int mCloudUploadLen = -1;

	/**
	 * Cloud input applies only to pinyin and Wubi.
	 */
	public final static boolean supportCloudInput(int ime) {
		return ((ime == IME_TYPE_PINYIN) || (ime == IME_TYPE_WUBI));
	}

	/**
	 * Hardware keyboard input applies only to English, pinyin and stroke types.
	 */
	public static final boolean supportHardKeyboard(int imeType) {
		return (imeType == IME_TYPE_ENGLISH) || (imeType == IME_TYPE_PINYIN)
				|| (imeType == IME_TYPE_BIHUA);
	}

	public interface CloudResultListener {

	}

	public CloudResultListener mCloudResultListener = null;

	static {
		// The app directories are settled before the library loads. If getFilesDir throws, a fixed
		// fallback path is used, and the hidden and user dictionary directories are derived from
		// it. getInstance's dictionary install depends on these paths.
		AppEnvironment.getInstance(SogouAppApplication.appContext);
		if (AppEnvironment.appFilesDir == null) {
			try {
				AppEnvironment.appFilesDir = SogouAppApplication.appContext
						.getFilesDir().getAbsolutePath();
			} catch (Exception ex) {
				AppEnvironment.appFilesDir = "/data/data/com.wellelor.superime/files/";
			}
			AppEnvironment.hiddenDictDir = AppEnvironment.appFilesDir
					+ "/.dict/";
			AppEnvironment.userDictDir = AppEnvironment.appFilesDir + "/dict/";
		}

		// If the library cannot be found, this throws UnsatisfiedLinkError and class
		// initialization fails.
		System.loadLibrary("sogouime");
	}

	/**
	 * When native setup reports failure, only a long toast with the check_key string is shown; the
	 * object is still built and returned by getInstance.
	 */
	private IMEInterface() {
		if (!native_setup(SogouAppApplication.appContext)) {
			Toast.makeText(SogouAppApplication.appContext, SogouAppApplication.appContext.getString(
					R.string.check_key), Toast.LENGTH_LONG).show();
		}
		mComposingSource = mSogouIMEComposingSource;
	}

	/**
	 * `state` is used as the keyboard code and the type is taken from mode. For example, state 1
	 * with mode 0x20002 gives 0x10002, which is IME_MODE_PY_PHONE.
	 */
	public final static int makeIMEModeByKeyboard(int state, int mode) {
		return makeIMEMode(state, getIMEType(mode));
	}

	/**
	 * This keeps the keyboard of mode and swaps in the given type. For example, ime 1 with mode
	 * 0x20002 gives 0x20001, which is IME_MODE_EN_QWERTY.
	 */
	public final static int makeIMEModeByIME(int ime, int mode) {
		return makeIMEMode(getKeyboardType(mode), ime);
	}

	public static boolean isPhoneKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_PHONE)
				|| (getKeyboardType(mode) == IME_KEYBOARD_SP_PHONE);
	}

	public static boolean isQwertyKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_QWERTY)
				|| (getKeyboardType(mode) == IME_KEYBOARD_SP_QWERTY);
	}

	public final static boolean isSpKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_SP_PHONE)
				|| (getKeyboardType(mode) == IME_KEYBOARD_SP_QWERTY);
	}

	public static boolean isCompactQwertyKeyboard(int mode) {
		return (getKeyboardType(mode) == IME_KEYBOARD_COMPACT_QWERTY);
	}

	public static boolean isAnyKeyboard(int mode) {
		return getKeyboardType(mode) == IME_KEYBOARD_ANY;
	}

	/**
	 * Slide input needs pinyin on a plain qwerty or phone keyboard; the SP and compact keyboards
	 * are excluded.
	 */
	public static boolean isEnableSlideInput(int mode) {
		return getIMEType(mode) == IME_TYPE_PINYIN
				&& (getKeyboardType(mode) == IME_KEYBOARD_QWERTY || getKeyboardType(mode) == IME_KEYBOARD_PHONE);
	}

	/**
	 * Chinese types are 2..4 (pinyin, stroke, handwriting) plus Wubi (7). Full-screen handwriting
	 * (5) is not included.
	 */
	public static final boolean isChineseIME(int ime) {
		return (((ime >= IME_TYPE_CHINESE_START) && (ime <= IME_TYPE_CHINESE_END)) || (isWubiIME(ime)));
	}

	public static final boolean needCoreActiveBH(int ime) {
		return isBihuaIME(ime) || isHandwritingIME(ime);
	}

	/**
	 * The result is the array index plus -2. For example, "PY" at index 4 gives 2 and "EN" at
	 * index 3 gives 1, and an unknown name gives RAW. Matching uses String.equals, so a non-String
	 * CharSequence such as a StringBuilder never matches.
	 */
	public static final int getIMETypeByName(CharSequence name) {
		for (int i = 0; i < IME_NAMES.length; i++) {
			if (IME_NAMES[i].equals(name))
				return i + IME_TYPE_MIN;
		}
		return IME_TYPE_RAW;
	}

	/**
	 * The type wraps within its own range: Chinese 4 goes to 2, 2 to 3, and Latin 1 to 0. Types
	 * outside both ranges, such as Wubi or digit, return RAW.
	 */
	public static final int getNextIMEType(int ime) {
		if (ime >= IME_TYPE_LATIN_START && ime <= IME_TYPE_LATIN_END)
			return getNextIMEType(ime, IME_TYPE_LATIN_START, IME_TYPE_LATIN_END);
		if (ime >= IME_TYPE_CHINESE_START && ime <= IME_TYPE_CHINESE_END)
			return getNextIMEType(ime, IME_TYPE_CHINESE_START,
					IME_TYPE_CHINESE_END);

		return IME_TYPE_RAW;
	}

	/**
	 * Worked example for start 2 and end 4: ime 4 gives (4 + 1 - 2) % 3 + 2 = 2, and ime 3 gives
	 * 4.
	 */
	public static final int getNextIMEType(int ime, int start, int end) {
		return (ime + 1 - start) % (end - start + 1) + start;
	}

	/**
	 * The first call, under the class lock, builds the engine, copies dictionaries from the assets
	 * and opens them in the core, then loads the stroke labels. Later calls return the same
	 * object. After releaseInstance the next call repeats the whole setup.
	 */
	public static IMEInterface getInstance(Context packageContext) {
		if (mIMEInterface == null) {
			synchronized (IMEInterface.class) {
				if (mIMEInterface == null) {
					mIMEInterface = new IMEInterface();
					DictInstaller.installDictionaries(packageContext,
							mIMEInterface);
					getStrokeType(packageContext);
				}
			}
		}
		return mIMEInterface;
	}

	public void setCloudResultListener(CloudResultListener listener) {
		mCloudResultListener = listener;
	}

	private static String mStrokeArray[];

	/**
	 * The labels feed mStrokeSource and are loaded only when the singleton is created.
	 */
	private static void getStrokeType(Context packageContext) {
		Resources resources = packageContext.getResources();
		mStrokeArray = resources.getStringArray(R.array.stroke_type);
	}

	/**
	 * This releases the native engine, then drops the reference so the next getInstance builds a
	 * new one.
	 */
	public static synchronized void releaseInstance() {
		if (mIMEInterface != null)
			mIMEInterface.release();
		mIMEInterface = null;
	}

	public void setDeviceParams() {
		// device type: 1 = pad, 2 = phone
		setDeviceParamsNative(AppEnvironment.isTablet ? 1 : 2,
				AppEnvironment.screenMinPixels);
	}

	public void setPool(StringBuilderPool pool) {
		mStringPool = pool;
	}

	public void setCapacity(int capacity) {
		mCapacity = capacity;
	}

	/**
	 * Modes that fail isPredictionOn (RAW, voice, edit, digit) never reach the core, and IME_OK is
	 * returned for them.
	 */
	public final int setMode(final int mode) {
		return isPredictionOn(mode) ? setModeNative(mode) : IME_OK;
	}

	public final int setSuperKeyboardState(final int state, boolean b) {
		return setSuperKeyboardStateNative(state, b);
	}

	public int handleInput(final int input, final int type) {
		return handleInput(input, input, type);
	}

	public int handleInput(final int action, final int input, final int type) {
		// The offset is saved and then zeroed because new input rebuilds the candidate list from
		// its first page; resetLocalOffset can restore the saved value.
		mStatus = handleInputNative(action, input, type);
		mLastLocalOffset = mLocalOffset;
		mLocalOffset = 0;

		return mStatus;
	}

	public int handleInput(final int action, final int input, final int type,
			final int x, final int y) {
		// Coordinates are narrowed to short, so values outside -32768..32767 wrap.
		int ret = handleInputNative(action, input, type, (short) x, (short) y);
		// The result of action -221 is not stored, so in that case the method returns the status
		// of the previous input.
		if (action != -221)
			mStatus = ret;
		mLastLocalOffset = mLocalOffset;
		mLocalOffset = 0;
		return mStatus;
	}

	public boolean setSearchState(boolean state) {
		return setSearchStateNative(state);
	}

	public void handleShiftStatus(int state, boolean on) {
		handleShiftNative(state, on);
	}

	/**
	 * Each int is cast to a char, so code points above 0xFFFF are truncated. Unlike the other
	 * overloads, this one updates mStatus but leaves the local offsets alone.
	 */
	public int handleInput(final int input, final int[] code, final int type) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < code.length; i++) {
			sb.append((char) code[i]);
		}
		mStatus = handleInputNative(input, sb.toString(), type);
		return mStatus;
	}

	public boolean includeSlideInputChars() {
		return isSlideInput();
	}

	public void resetLocalOffset() {
		mLocalOffset = mLastLocalOffset;
	}

	/**
	 * Goes through handleInput, so the local offset is saved and reset as for any other input.
	 */
	public int refresh() {
		return handleInput(-254, 0, IME_COMPOSING_DONE);
	}

	public int refreshCandidates() {
		return refreshCandidatesNative();
	}

	/**
	 * The state is carried in bits 16 and up of the type, with IME_COMPOSING_TEXT in bit 0; for
	 * example, state 2 gives 0x20001. The local offsets are left alone.
	 */
	public int refreshComposing(int state) {
		mStatus = handleInputNative(-254, 0,
				IME_COMPOSING_TEXT | (state << 16));
		return mStatus;
	}

	public void refreshComposingWithoutStatus(int state) {
		handleInputNative(-254, 0, IME_COMPOSING_TEXT
				| (state << 16));
	}

	/**
	 * For example, with step 8, 20 cached candidates and limit 16, limit rises to 24, allowing up
	 * to three core page-downs that stop early once the page flags clear. The loop moves only the
	 * core; mLocalOffset is set to step afterwards only if it is still 0 and more than one page is
	 * cached.
	 */
	public void restoreSourceState(List<CharSequence> cands, int step, int limit) {
		// reset local offset
		mLocalOffset = mLastLocalOffset;

		// try to pull more candidates now
		if (cands.size() > step) {
			limit += step;
		}
		// adjust local offset if page down
		while ((limit > 0)
				&& (handleInputNative(-222, 0, 0)
						& (IME_CANDIDATE_PAGE | IME_CANDIDATE_WORD)) != 0) {
			limit -= step;
		}
		if (cands.size() > step && mLocalOffset == 0) {
			mLocalOffset += step;
		}
	}

	/**
	 * This returns how many candidates were recycled from the front so the caller can shift its
	 * indexes. For example, with capacity 64, 64 cached, step 8 and the offset reaching 64, the
	 * first 8 entries are recycled, the offset drops to 56, and 8 new words are appended.
	 */
	public int handlePageDown(List<CharSequence> cands,
			List<Counters> counters, int step) {
		// set flag for whether prefetch or not
		boolean prefetch = cands.size() >= mCapacity;
		// set when the new page lies beyond the cached candidates
		boolean fetchMore = false;
		int ret = 0;
		int rm = 0;
		try_again: while (true) {
			// page down in the core
			ret = handleInputNative(-222, 0, 0);
			if ((ret & (IME_CANDIDATE_PAGE | IME_CANDIDATE_WORD)) != 0) {
				mLocalOffset += step;
				// Once the offset reaches the end of the cached list, the next page has to be
				// fetched from the core.
				if (mLocalOffset >= cands.size()) {
					fetchMore = true;
					break try_again;
				}
			} else {
				// prefetch survives the loop only when fetchMore is set, so recycling always comes
				// with a fetch.
				prefetch = false;
				break try_again;
			}
		}

		// remove words
		if (prefetch) {
			// recycle candidates at the beginning of list
			rm = step;
			// Removing the first rm entries shifts every index down by rm, so the offset is
			// reduced by the same amount to keep pointing at the same candidate.
			mStringPool.recycleRange(cands, counters, 0, rm);
			// modify local offset to align with list indexs
			mLocalOffset -= rm;
		}

		// fill candidates with global offset
		if (fetchMore) {
			// Asks the core for step words, passing 70 as the old/new argument, and appends them
			// after the cached ones.
			int length = getCandidatesNative(mOutputChars, 70,
					step, IME_CANDIDATE_WORD);
			splitNewCandidates(mOutputChars, length, cands, counters,
					cands.size());
		}

		// A null entry after the last page tells the cache there is nothing further to fetch.
		if ((ret & IME_LAST_PAGE) != 0)
			addNullCand(cands);

		return rm;
	}

	public int handlePageUp(List<CharSequence> cands, List<Counters> counters,
			int step) {
		// Recycling happens only if the list could not otherwise take another page of step entries
		// within mCapacity.
		boolean prefetch = cands.size() > (mCapacity - step);
		// set when the new page lies before the cached candidates
		boolean fetchMore = false;

		// recycle invisible candidates
		int rm = 0;
		try_again: while (true) {
			// page up in the core
			int ret = handleInputNative(-223, 0, 0);
			if ((ret & (IME_CANDIDATE_PAGE | IME_CANDIDATE_WORD)) != 0) {
				mLocalOffset -= step;
				if (mLocalOffset < 0) {
					fetchMore = true;
					break try_again;
				}
			} else {
				prefetch = false;
				break try_again;
			}
		}

		if (prefetch) {
			// align position to list index
			int start = (cands.size() + step - 1) & (~(step - 1));
			start -= step;

			mStringPool.recycleRange(cands, counters, start, cands.size());
			// modify local offset to keep sync with list indexs
			mLocalOffset += step;
			rm = step;
		}

		if (fetchMore) {
			int length = getCandidatesNative(mOutputChars, 70,
					step, IME_CANDIDATE_WORD);
			// The new words go in at index 0, ahead of the cached ones.
			splitNewCandidates(mOutputChars, length, cands, counters, 0);
		}

		return rm;
	}

	public byte[] getWordData() {
		Arrays.fill(mOutputBytes, (byte) 0);
		getWordData(mOutputBytes);
		return mOutputBytes;
	}

	/**
	 * The builder is cleared first, and -1 is returned for empty input instead of 0.
	 */
	public int getInputText(StringBuilder text) {
		text.setLength(0);
		final int NUM = getInputTextNative(mOutputChars);
		if (NUM > 0) {
			text.append(mOutputChars, 0, NUM);
		} else {
			return (-1);
		}
		return NUM;
	}

	public int getCommittedAndChoosenInputText(StringBuilder text) {
		text.setLength(0);
		final int NUM = getCommittedAndChoosenInputTextNative(mOutputChars);
		if (NUM > 0) {
			text.append(mOutputChars, 0, NUM);
		} else {
			return (-1);
		}
		return NUM;
	}

	/**
	 * Appends to the given list without clearing it.
	 */
	public int getInputText(ArrayList<Short> text) {
		final int NUM = getInputTextNative(mOutputChars);
		for (int i = 0; i < NUM; i++)
			text.add((short) mOutputChars[i]);
		return NUM;
	}

	/**
	 * Appends char, x and y for each input char. If the three native counts disagree, nothing is
	 * added and 0 is returned.
	 */
	public int getInputTextWithPos(ArrayList<Short> text) {
		final int NUM = getInputTextNative(mOutputChars);
		final int NUM_X = getInputTextRelativeXNative(mOutputPosX);
		final int NUM_Y = getInputTextRelativeYNative(mOutputPosY);
		if (NUM != NUM_X || NUM != NUM_Y) {
			return 0;
		}
		for (int i = 0; i < NUM; i++) {
			text.add((short) mOutputChars[i]);
			text.add(mOutputPosX[i]);
			text.add(mOutputPosY[i]);
		}
		return NUM;
	}

	public int getUnCommittedText(StringBuilder text) {
		text.setLength(0);
		final int NUM = getUnCommittedText(mOutputChars);
		if (NUM > 0) {
			text.append(mOutputChars, 0, NUM);
		} else {
			return (-1);
		}
		return NUM;
	}

	public int getEnterCommittedText(StringBuilder text) {
		text.setLength(0);
		final int NUM = getEnterCommittedText(mOutputChars);
		if (NUM > 0) {
			text.append(mOutputChars, 0, NUM);
		} else {
			return (-1);
		}
		return NUM;
	}

	public void getNextSuggestKey_EN(char[] suggestChars) {
		getNextSuggestKeyEN(suggestChars);
	}

	/**
	 * The current input is read into mOutputChars first and passed to the core. With no input the
	 * result is -1 and suggestChars and suggestCodes are left untouched.
	 */
	public int getNextSuggestKey_Pinyin(char[] suggestChars,
			byte[] suggestCodes) {
		if (getInputTextNative(mOutputChars) <= 0) {
			return -1;
		} else {
			return getNextSuggestKeyPinyin(mOutputChars, suggestChars,
					suggestCodes);
		}
	}

	public int getNextDigitCandidateCode(char[] digitChars) {
		return getNextDigitCandidateCodeNative(digitChars);
	}

	public int getFloatSelectedCode(char[] digitChars) {
		return getFloatSelectedCodeNative(digitChars);
	}

	/**
	 * Appends code candidates using old/new argument 16. The null end marker is added when fewer
	 * than step came back or the last status carried IME_LAST_PAGE. An empty result adds no
	 * marker.
	 */
	private int appendCandidateCodes(List<CharSequence> cands, int step) {
		int length = getCandidatesNative(mOutputChars,
				16, step, IME_CANDIDATE_CODE);
		splitCandidates(mOutputChars, length, cands, cands.size());
		if (length > 0 && ((length < step) || ((mStatus & IME_LAST_PAGE) != 0)))
			addNullCand(cands);

		return length;
	}

	/**
	 * Same as appendCandidateCodes but for words with their Counters, using old/new argument 64.
	 * The marker comes with a blank Counters so the two lists stay index-aligned.
	 */
	public int appendCandidateWords(List<CharSequence> cands,
			List<Counters> counters, int step) {
		int length = getCandidatesNative(mOutputChars,
				64, step, IME_CANDIDATE_WORD);
		splitNewCandidates(mOutputChars, length, cands, counters,
				cands.size());
		if (length > 0 && ((length < step) || ((mStatus & IME_LAST_PAGE) != 0)))
			addNullCand(cands, counters);
		return length;
	}

	private int appendSpecialCandidateWords(List<CharSequence> cands, int step) {
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		cands.add(0, sb.append(mInstantMessageInfo));
		addNullCand(cands);
		return 1;
	}

	/**
	 * getInputText returns -1 for empty input, so nothing is added and -1 is returned.
	 */
	private int appendCandidateDigits(List<CharSequence> cands, int step) {
		StringBuilder builder = new StringBuilder();
		final int NUM = getInputText(builder);
		if (NUM > 0) {
			cands.add(0, builder.toString());
			addNullCand(cands);
		}
		return NUM;
	}

	/**
	 * Returns the number of labels, not counting the null marker.
	 */
	private int appendCandidateStroke(List<CharSequence> cands, int step) {
		for (String stroke : mStrokeArray) {
			cands.add(stroke);
		}
		addNullCand(cands);
		return mStrokeArray.length;
	}

	private void updateComposingText(StringBuilder composing,
			StringBuilder ascii) {
		// IME_COMMITTED_TEXT is tested first: when both bits are set, the hint builder is filled
		// and the composing builder is cleared. When neither bit is set, both builders are left as
		// they were.
		if ((mStatus & IME_COMMITTED_TEXT) != 0) {
			updateComposing(ascii);
			composing.setLength(0);
		} else if ((mStatus & IME_COMPOSING_TEXT) != 0) {
			updateComposing(composing);
			ascii.setLength(0);
		}
	}

	private void updateComposing(StringBuilder text) {
		text.setLength(0);

		// At most MAX_COMPOSING_LENGTH (1024) chars are read. On a count of 0 or less the builder
		// stays empty.
		final int NUM = getComposingTextNative(mOutputChars,
				MAX_COMPOSING_LENGTH);
		if (NUM > 0) {
			text.append(mOutputChars, 0, NUM);
		} else {
			return;
		}
	}

	/**
	 * The builder is always cleared. A non-positive count is returned as is, with nothing
	 * appended.
	 */
	public int updateCommitWordPinyin(StringBuilder text) {
		text.setLength(0);

		final int NUM = getCommitWordPinyinNative(mOutputChars,
				MAX_COMMITPINYIN_LENGTH);
		if (NUM > 0) {
			text.append(mOutputChars, 0, NUM);
		} else {
			return NUM;
		}
		return NUM;
	}

	public void reset() {
		// The status is cleared together with the core so that stale IME_LAST_PAGE or composing
		// bits are not read by later fetches.
		mStatus = 0;
		resetNative();
	}

	private void addNullCand(List<CharSequence> cands) {
		// Null entries mark the end of the candidate list for the cache.
		cands.add(null);
	}

	private void addNullCand(List<CharSequence> cands, List<Counters> counters) {
		cands.add(null);
		counters.add(new Counters());
	}

	/**
	 * The buffer holds NUL-terminated strings back to back; for example, "ab\0cde\0" yields
	 * entries at indexes 0 and 3. Entries are inserted from position BASE. An
	 * IndexOutOfBoundsException is swallowed, leaving the entries added so far.
	 */
	private void splitCandidates(char[] array, final int NUM,
			List<CharSequence> comps, final int BASE) {
		int index = 0;
		int num = 0;
		try {
			for (int i = 0; i < NUM; i++) {
				StringBuilder sb = mStringPool.obtainAt(array, index);
				if (sb != null) {
					num = sb.length() + 1;
					comps.add(i + BASE, sb);
				} else {
					// invalid case
					comps.add(i + BASE, EMPTY_TEXT);
				}
				index += num;
			}
		} catch (IndexOutOfBoundsException ex) {
		}
	}

	/**
	 * Each record is the word, a NUL, one packed info char, one candidate-count char, two
	 * dictCount chars and two goodCount chars, that is, word length + 7 chars. A 2-char word
	 * therefore takes 9 chars before the next record.
	 */
	private void splitNewCandidates(char[] array, final int NUM,
			List<CharSequence> words, List<Counters> counters, final int BASE) {
		int index = 0;
		int num = 0;
		try {
			for (int i = 0; i < NUM; i++) {
				StringBuilder sb = mStringPool.obtainAt(array, index);
				if (sb != null) {
					num = sb.length() + 1;
					words.add(i + BASE, sb);
				} else {
					// invalid case
					words.add(i + BASE, EMPTY_TEXT);
				}

				// each word is followed by its packed candidate info
				Counters cnt = new Counters();
				int infoPos = index + num;
				// The high byte of the info char is the start index, and bits 0, 1 and 2 are
				// single flags. For example, 0x0305 gives startIndex 3, bufferSize 1, errorCount 0
				// and flags 1.
				cnt.startIndex = array[infoPos] >> 8;
				cnt.bufferSize = array[infoPos] & 0x01;
				cnt.errorCount = (array[infoPos] & 0x02) >> 1;
				cnt.flags = (array[infoPos] & 0x04) >> 2;
				num++;

				cnt.candidateCount = array[index + (num++)];
				// These values span two chars, high half first; for example, 0x0001 followed by
				// 0x0002 gives 65538.
				cnt.dictCount = (array[index + num++] << 16)
						+ array[index + num++];
				cnt.goodCount = (array[index + num++] << 16)
						+ array[index + num++];

				counters.add(i + BASE, cnt);

				index += num;
			}
		} catch (IndexOutOfBoundsException ex) {
		}
	}

	/**
	 * The core writes "word,indices" into mOutputChars, which splitCorrectResult divides into the
	 * two builders. A negative length returns -1 and leaves the builders unchanged.
	 */
	public int getKeyCorrectResult(StringBuilder word, StringBuilder indexS) {

		int length = getKeyCorrectResultNative(mOutputChars,
				MAX_CORRECT_RESULT_LENGTH);
		if (length < 0 || mOutputChars == null) {

			return (-1);
		} else {
			splitCorrectResult(mOutputChars, word, indexS);
		}
		return length;
	}

	public int getPosCorrectResult(StringBuilder word, StringBuilder indexS) {

		int length = getPosCorrectResultNative(mOutputChars,
				MAX_CORRECT_RESULT_LENGTH);
		if (length < 0 || mOutputChars == null) {

			return (-1);
		} else {
			splitCorrectResult(mOutputChars, word, indexS);
		}
		return length;
	}

	/**
	 * After the index call, the loop reads numberKey[i] as the key to query for result i. Results
	 * are capped at numberKey.length, so correctWord and phoneKeys must be at least that long.
	 * Failure returns 0 rather than -1.
	 */
	public int getPhoneKeyCorrectResult(short[] numberKey, String[] correctWord,
			String[] phoneKeys) {

		int length = getPhoneKeyCorrectIndexNative(numberKey, numberKey.length);
		if (length < 0 || numberKey == null) {

			return (0);
		} else {
			for (int i = 0; i < length && i < numberKey.length; i++) {
				getPhoneKeyCorrectInfoNative(mOutputChars, numberKey[i],
						MAX_CORRECT_RESULT_LENGTH);
				splitPhoneKeyCorrectResult(mOutputChars, correctWord, phoneKeys,
						i);
			}
		}
		return length;
	}

	/**
	 * Text before the first comma goes to word and the rest to indexS; later commas are dropped.
	 * For example, "hello,12\0" gives "hello" and "12". Scanning stops at a NUL or after 128
	 * chars.
	 */
	private void splitCorrectResult(char[] array, StringBuilder word,
			StringBuilder indexS) {
		word.setLength(0);
		indexS.setLength(0);
		boolean indexFlag = false;
		for (int i = 0; i < MAX_CORRECT_RESULT_LENGTH; i++) {
			if (array[i] == '\0') {
				break;
			}
			if (array[i] == ',') {
				indexFlag = true;
				continue;
			}
			if (indexFlag) {
				indexS.append(array[i]);
			} else {
				word.append(array[i]);
			}
		}
	}

	/**
	 * Each comma stores the text collected so far in word[i], and the NUL stores the remainder in
	 * indexS[i]. For example, "abc,123\0" gives "abc" and "123". If no NUL appears within 128
	 * chars, indexS[i] is not set.
	 */
	private void splitPhoneKeyCorrectResult(char[] array, String[] word,
			String[] indexS, int i) {
		StringBuilder sbtemp = new StringBuilder();
		sbtemp.setLength(0);
		for (int j = 0; j < MAX_CORRECT_RESULT_LENGTH; j++) {
			if (array[j] == '\0') {
				indexS[i] = sbtemp.toString();
				break;
			}
			if (array[j] == ',') {
				word[i] = sbtemp.toString();
				sbtemp.setLength(0);

			} else {
				sbtemp.append(array[j]);
			}
		}
	}

	public boolean haveCoreMijiInfo() {
		return (getCoreInfo(IME_CORE_INFO_HAVE_CORE_MIJI) > 0);
	}

	@Override
	protected void finalize() {
		native_finalize();
	}

	/**
	 * The first NUL marks the end of the word. If there is no NUL, or the word is empty, the
	 * result is -1 and the builder is left untouched; otherwise the core's count is returned.
	 */
	public int getFirstCandBeforeCaAdjust(StringBuilder word) {
		int len = -1;
		int candNum = getFirstCandBeforeCaAdjust(mCaFirstWord);
		for (int i = 0; i < mCaFirstWord.length; i++) {
			if (mCaFirstWord[i] == '\0') {
				len = i;
				break;
			}

		}
		if (len <= 0)
			return (-1);
		word.setLength(0);
		word.append(mCaFirstWord, 0, len);
		return candNum;
	}

	/**
	 * Any nonzero native value counts as adjusted; getContextAwareAdjustType returns the raw value
	 * instead.
	 */
	public boolean isContextAwareAdjust(int index) {
		return isContextAwareAdjustCandidate(index) != 0;
	}

	public boolean isTimeAwareAdjust(int index) {
		return isTimeAwareAdjustCandidate(index) != 0;
	}

	public int getContextAwareAdjustType(int index) {
		return isContextAwareAdjustCandidate(index);
	}

	// cloud input
	public final int MAX_CLOUD_INPUT_LENGTH = (1 << 12);
	public final int MAX_CLOUD_OUTPUT_LENGTH = 512;

	private byte[] mCloudInputBytes = null;
	public byte[] mCloudOutputBytes = null;
	private char[] mOutputCloudChars = null;
	private List<CharSequence> mCloudWord = null;
	private List<Boolean> mCloudCorrect = null;
	private List<CharSequence> mCloudAlternativeWord = null;

	/**
	 * Only buffers that are still null are allocated (4096 input bytes, 512 output bytes, 2048
	 * chars), so repeated calls keep existing data. Cloud input in the core is then switched on.
	 * Nothing happens until the singleton exists.
	 */
	public void initCloudInput() {
        if(mIMEInterface == null) {
            return;
        }
	    
		if (mCloudInputBytes == null)
			mCloudInputBytes = new byte[MAX_CLOUD_INPUT_LENGTH];
		if (mCloudOutputBytes == null)
			mCloudOutputBytes = new byte[MAX_CLOUD_OUTPUT_LENGTH];
		if (mOutputCloudChars == null)
			mOutputCloudChars = new char[MAX_CLOUD_OUTPUT_LENGTH * 4];
		if (mCloudWord == null)
			mCloudWord = new ArrayList<CharSequence>();
		if (mCloudCorrect == null)
			mCloudCorrect = new ArrayList<Boolean>();
		if (mCloudAlternativeWord == null)
			mCloudAlternativeWord = new ArrayList<CharSequence>();
		setParameter(IME_PARAM_CLOUD, 1);
	}

	/**
	 * Drops the output buffers and result lists and switches cloud input off in the core; later
	 * getters return null for the dropped lists until initCloudInput runs again.
	 */
	public void destroyCloudInput() {
        if(mIMEInterface == null) {
            return;
        }
		if (mCloudOutputBytes != null) {
		    mCloudOutputBytes = null;
		}
		if (mOutputCloudChars != null) {
		    mOutputCloudChars = null;
		}
		if (mCloudWord != null) {
			mCloudWord = null;
		}
		if (mCloudCorrect != null) {
			mCloudCorrect = null;
		}
		if (mCloudAlternativeWord != null) {
			mCloudAlternativeWord = null;
		}

		setParameter(IME_PARAM_CLOUD, 0);
	}

	/**
	 * Looks up a cached cloud answer for the last upload request, using mCloudInputBytes and
	 * mCloudUploadLen. It fails when nothing has been prepared for upload.
	 */
	public boolean getCloudCacheResult() {
		if (mIMEInterface != null && mOutputChars != null) {
			int outlen = 0;
			if (mOutputCloudChars == null)
				initCloudInput();

			if (mCloudUploadLen <= 0)
				return false;
			if (getCloudCacheResult(mCloudInputBytes, mCloudUploadLen,
					mOutputCloudChars) == IME_OK) {
				// Result layout: chars[0] holds the word count n, chars[1..n] the correction
				// flags, and the n NUL-terminated words start at index 1 + n.
				outlen = mOutputCloudChars[0];
				if (!splitCloudCorrectData(mCloudCorrect, mOutputCloudChars,
						outlen, 1))
					return false;
				if (splitCloudResult(mCloudWord, mOutputCloudChars, outlen,
						1 + outlen))
					return true;
				return false;
			} else
				return false;
		}
		return false;
	}

	/**
	 * Unlike getCloudStream, only IME_NO_CLOUD aborts here; other non-OK returns still read the
	 * length prefix.
	 */
	public boolean getFreedomCloudStream() {
		long len = 0;

		if (mIMEInterface == null)
			return false;

		if (mCloudInputBytes == null)
			initCloudInput();
		if (getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH) == IME_NO_CLOUD)
			return false;
		// The first two bytes are a little-endian length. For example, 0x10 and 0x02 give 0x10 +
		// 0x200 = 528, and the value is capped at 4096.
		len = (mCloudInputBytes[0] & 0xff)
				+ (((long) (mCloudInputBytes[1] & 0xff)) << 8);
		mCloudUploadLen = len <= MAX_CLOUD_INPUT_LENGTH ? (int) len
				: MAX_CLOUD_INPUT_LENGTH;
		return mCloudUploadLen > 0;
	}

	/**
	 * Decodes the mCloudDownLen bytes that were placed in mCloudOutputBytes, capping the count at
	 * 512. A value of -1 means nothing has been received, and the method returns false.
	 */
	public boolean getCloudResult() {

		if (mIMEInterface != null && mCloudDownLen >= 0) {
			if (mCloudOutputBytes == null || mOutputCloudChars == null) {
				initCloudInput();
			}
			int outResult = IME_ERROR;
			int outlen = mCloudDownLen <= MAX_CLOUD_OUTPUT_LENGTH ? mCloudDownLen
					: MAX_CLOUD_OUTPUT_LENGTH;
			mCloudDownLen = outlen;
			// Only the valid prefix is copied into a right-sized array for the core.
			byte[] outPut = new byte[outlen];
			System.arraycopy(mCloudOutputBytes, 0, outPut, 0, outlen);
			outResult = cloudPredict(outPut, outlen, mOutputCloudChars);
			if (outResult == IME_OK) {
				outlen = mOutputCloudChars[0];
				if (!splitCloudCorrectData(mCloudCorrect, mOutputCloudChars,
						outlen, 1))
					return false;
				if (splitCloudResult(mCloudWord, mOutputCloudChars, outlen,
						1 + outlen))
					return true;
				return false;
			} else
				return false;
		}
		return false;
	}

	/**
	 * Each char greater than 0 becomes true. The list is rebuilt from scratch, so earlier flags
	 * are lost.
	 */
	private boolean splitCloudCorrectData(List<Boolean> flags,
			char[] chars, int outlen, int offset) {
		if (flags == null || chars == null || outlen < 0)
			return false;
		flags.clear();
		for (int i = 0; i < outlen; ++i) {
			if (chars[offset++] > 0)
				flags.add(true);
			else
				flags.add(false);
		}
		return true;
	}

	/**
	 * Reads outlen NUL-terminated words from offset. Empty strings are skipped, and the scan never
	 * passes index 512 of the array. For example, [2, 1, 0, 'a', 'b', 0, 'c', 0] with offset 3
	 * gives "ab" and "c". The result is true only if at least one word was found.
	 */
	private boolean splitCloudResult(List<CharSequence> words,
			char[] chars, int outlen, int offset) {
		if (words == null || chars == null || outlen < 0)
			return false;

		words.clear();
		for (int i = 0; i < outlen; i++) {
			StringBuilder sb = new StringBuilder(MAX_CLOUD_OUTPUT_LENGTH);
			int len = 0;
			for (int j = offset; j < MAX_CLOUD_OUTPUT_LENGTH; j++) {
				if (chars[j] != '\0') {
					sb.append(chars[j]);
					len++;
				} else {
					if (len > 0)
						words.add(sb);
					offset = ++j;
					break;
				}
			}
		}
		return words.size() > 0 ? true : false;
	}

	/**
	 * Marks that no download is pending and empties the cloud result lists without freeing them.
	 */
	public void resetCloudInput() {
        if(mIMEInterface == null) {
            return;
        }
		mCloudDownLen = -1;
		if (mCloudWord != null)
			mCloudWord.clear();
		if (mCloudCorrect != null)
			mCloudCorrect.clear();
	}

	/**
	 * Any non-OK native return stores IME_ERROR in mCloudUploadLen, so getCloudCacheResult then
	 * refuses to run.
	 */
	public boolean getCloudStream() {
		long len = 0;

		if (mIMEInterface == null)
			return false;

		if (mCloudInputBytes == null)
			initCloudInput();
		if (getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH) != IME_OK) {
			mCloudUploadLen = IME_ERROR;
			return false;
		}
		len = (mCloudInputBytes[0] & 0xff)
				+ (((long) (mCloudInputBytes[1] & 0xff)) << 8);
		mCloudUploadLen = len <= MAX_CLOUD_INPUT_LENGTH ? (int) len
				: MAX_CLOUD_INPUT_LENGTH;
		return mCloudUploadLen > 0;
	}

	public byte[] getCloudInputBytes() {
		return mCloudInputBytes;
	}

	public byte[] getCloudOutputBytes() {
		return mCloudOutputBytes;
	}

	public List<CharSequence> getCloudWord() {
		return mCloudWord;
	}

	public List<Boolean> getCloudCorrect() {
		return mCloudCorrect;
	}

	/**
	 * Uses the general mOutputChars buffer rather than the cloud buffer. The word count is at
	 * index 0 and the words start at index 1, with no flag section.
	 */
	public boolean getCloudAlternativeResult() {
		if (getCloudAlternative(mOutputChars) == IME_OK) {
			int outlen = mOutputChars[0];
			if (mCloudAlternativeWord == null)
				mCloudAlternativeWord = new ArrayList<CharSequence>();
			mCloudAlternativeWord.clear();

			if (splitCloudResult(mCloudAlternativeWord, mOutputChars, outlen, 1))
				return true;
			else
				return false;
		}
		return false;
	}

	public List<CharSequence> getCloudAlternativeWord() {
		return mCloudAlternativeWord;
	}

	/**
	 * Needs initCloudInput to have run already. chars[0] and chars[1] form a 32-bit value, low
	 * half first; for example, 5 and 1 give 65541. That value is inserted as text before the
	 * single word read from index 2, and success requires exactly these two entries.
	 */
	public boolean getCloudWhiteDogInfo(int type) {
		if (mIMEInterface != null && mOutputCloudChars != null && type >= 0) {
			if (getCloudWhiteDogInfo(type, mOutputCloudChars) != IME_OK)
				return false;
			int v = mOutputCloudChars[0]
					+ (mOutputCloudChars[1] << 16 & 0xFFFF0000);
			boolean result = splitCloudResult(mCloudWord, mOutputCloudChars, 1,
					2);
			mCloudWord.add(0, String.valueOf(v));

			return (result && mCloudWord.size() == 2) ? true : false;
		}
		return false;
	}

	public void getHWMarkedPinyinString(char index, boolean greedy,
			StringBuilder result) {
		// The buffer is cleared first. Text is appended only when the length is between 1 and
		// MAX_HW_MARKED_PINYIN_LENGTH (37); otherwise the result stays empty.
		Arrays.fill(mOutputChars, '\0');
		result.setLength(0);

		int length = getHWMarkedPinyin(index, greedy, mOutputChars);
		if (length > 0 && length <= MAX_HW_MARKED_PINYIN_LENGTH)
			result.append(mOutputChars, 0, length);
	}

	public void addSlideInputPoint(int id, short x, short y, boolean down,
			boolean tap, boolean up) {
		int ret = addSlideInputPointNative(id, x, y, down, tap, up);
		// Move events leave mStatus alone; only down, tap or up results replace it.
		if (down || tap || up)
			mStatus = ret;
	}

	// for debug
	@SuppressWarnings("unused")
	private static void LOGD(String s) {
		if (DEBUG) {
			Log.d(TAG, s);
		}
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Writes a heap dump to the given path. An IOException is printed and otherwise ignored.
	 */
	public static void dumpFile(String file) {
		try {
			Debug.dumpHprofData(file);
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public Map<String, String> getSmartSearchKeyValueMap() {
		return mSmartSearchKeyValueMap;
	}

	public Map<String, String> getSmartSearchPingbackKeyValueMap() {
		return mSmartSearchPingbackKeyValueMap;
	}

	/**
	 * Copies the bundled dictionary files out of the assets and opens them in the native core. It
	 * runs once for each singleton creation.
	 */
	private static class DictInstaller {

		public DictInstaller() {
		}

		public static void installDictionaries(Context context,
				IMEInterface imei) {

			String userDir = AppEnvironment.userDictDir;
			// Dictionaries are treated as stale after a version change or when the previous
			// install set the force flag.
			boolean isDictOutOfDate = ImeSettings.getInstance(context)
					.hasVersionChanged()
					|| ImeSettings.getInstance(context)
							.isNeedForceExtractDict();
			boolean dictsCopied = openDictionaries(context, imei, isDictOutOfDate);
			boolean extDictsCopied = copyAssetFiles(context, DictInstaller.extDictFileNames,
					userDir, isDictOutOfDate);
			// If any copy fails, the force flag stays set so the next startup extracts everything
			// again.
			if (dictsCopied && extDictsCopied) {
				ImeSettings.getInstance(context).setNeedForceExtractDict(false);
			} else {
				ImeSettings.getInstance(context).setNeedForceExtractDict(true);
			}

		}

		private static final String dictFileNames[] = { "sgim_ndata.bin",
				"sgim_bh.bin", "sgim_py.bin", "sgim_sys.bin",
				"sgim_smile.bin", "sgim_sw_sys.bin", "sgim_tb.bin",
				"sgim_ui.bin", "sys_en.bin", "trid.bin", "trid_to_sim.bin",
				"sgim_cor.bin", "sgim_pos.bin", "rand.bin", "sgim_splt.bin",
				"sgim_ip.bin", "sgim_pred.bin", "sgim_bigram.bin",
				"sgim_qr.bin", "sgim_cagram.bin", "sgim_cf.bin",
				"sgim_aid.bin", "sgim_sw_ts.bin", "sgim_name.bin",
				"sgim_um.bin", "sgim_asso_trigger.bin",
				"sgim_prefix_table.bin", "sgim_InputStr.bin", "sgim_tam.bin",
				"sgim_abg.bin", "sgim_sp.bin", "sgim_shw.bin",
				"sgim_zly.bin", "sgim_uc.bin", "sgim_ucd.bin",
				"sgim_bc.bin", "sgim_bcd.bin", "sgim_wb.bin",
				"sgim_bsa.bin", "sgim_ma.bin", "sgim_blflx.bin",
				"sgim_aa.bin", "sgim_em.bin" };
		private static final String extDictFileNames[] = { "sgim_ex.bin" };

		/**
		 * Every file is attempted even after a failure, and the result is true only if all of them
		 * succeeded.
		 */
		private static boolean copyAssetFiles(Context context,
				String[] dictFileNames, String destPath, boolean isDictOutOfDate) {
			boolean ret = true;
			boolean singleRet;
			for (String filename : dictFileNames) {
				singleRet = copyAssetFile(context, "raw/" + filename, filename,
						destPath, isDictOutOfDate);
				ret = ret && singleRet;
			}
			return ret;
		}

		/**
		 * If the dictionaries are current, an existing non-empty file is kept. sgim_sys.bin is
		 * kept on that test only while mCrashFileExist is false; otherwise its MD5 must match the
		 * decrypted one. Anything not kept is copied from assets/raw/<name>.
		 */
		private static boolean copyAssetFile(Context context, String src,
				String filename, String dictPath, boolean isDictOutOfDate) {
			if (!isDictOutOfDate) {
				File existFile = new File(dictPath + filename);
				if ("sgim_sys.bin".equals(filename)) {
					InputStream is = null;
					boolean isReplace = false;
					if (!mCrashFileExist && existFile != null
							&& existFile.exists() && existFile.isFile()
							&& existFile.length() != 0) {
						return true;
					} else {
						// compare the file's md5 with the encrypted one shipped in the assets
						try {
							String existFileMd5 = FileHasher
									.computeMd5(existFile);
							is = context.getAssets().open("dictmd5");
							StringBuilder sb = new StringBuilder();
							byte[] encryptMd5 = new byte[16];
							int len;
							// The asset is read in chunks of up to 16 bytes, each turned into text
							// with the platform charset and joined before decryption.
							while ((len = is.read(encryptMd5)) != -1) {
								sb.append(new String(encryptMd5, 0, len));
							}
							String decryptMd5 = CryptoUtil.aesDecrypt(
									sb.toString(), IMEInterface.KEY1);

							if (existFile != null && existFile.exists()
									&& existFile.isFile()
									&& existFile.length() != 0
									&& decryptMd5.equals(existFileMd5)) {
								isReplace = true;
							}
						} catch (Exception e) {
							isReplace = false;
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception e) {
								}
							}
						}

						// A matching checksum keeps the file. A mismatch or any exception falls
						// through to the fresh copy below.
						if(isReplace)	return isReplace;
					}
				} else if (existFile != null && existFile.exists()
						&& existFile.isFile() && existFile.length() != 0) {
					return true;
				}
			}
			InputStream is = null;
			try {
				AssetManager am = context.getAssets();
				try {
					is = am.open(src);
				} catch (Resources.NotFoundException ex) {
					ex.printStackTrace();
					return false;
				} catch (Exception e) {
					return false;
				}
				// saveStream writes the asset into dictPath under filename. Any exception here
				// reports failure, and the stream is closed in every case.
				FileUtils.saveStream(is, dictPath, filename);

			} catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
				return false;
			} catch (Exception e) {
                return false;
            } finally {
				StreamCloser.close(is);
			}
			return true;
		}

		/**
		 * The files are copied into the hidden directory, which is passed as both dictDir and
		 * rawDir. The core is opened even if a copy failed, and only the copy result is returned.
		 */
		private static boolean openDictionaries(Context context,
				IMEInterface imei, boolean isDictOutOfDate) {

			String userDir = AppEnvironment.userDictDir;
			String rawDir = AppEnvironment.hiddenDictDir;
			String dictDir = AppEnvironment.hiddenDictDir;
			boolean copied = copyAssetFiles(context, DictInstaller.dictFileNames,
					rawDir, isDictOutOfDate);
			imei.open(userDir, dictDir, rawDir);
			return copied;
		}
	}

	/**
	 * These public wrappers reach the private natives directly, without updating mStatus or the
	 * local offsets.
	 */
	public int getCandidatesNativePublic(char[] outputChars, int oldnew,
			int outLimit, int outTypeCand) {
		return getCandidatesNative(outputChars, oldnew, outLimit, outTypeCand);
	}

	public void getComposingTextNativePublic(char[] outputChars, int limit) {
		getComposingTextNative(outputChars, limit);
	}

	/**
	 * The action code is also sent as the input value.
	 */
	public int handleInputNativePublic(final int action, final int type) {
		return handleInputNative(action, action, type);
	}

	public int handleInputNativePublic(final int action, final int input,
			final int type) {
		return handleInputNative(action, input, type);
	}

	public void splitCandidatesPublic(char[] array, final int NUM,
			List<CharSequence> comps, final int BASE) {
		splitCandidates(array, NUM, comps, BASE);
	}

	public void getInputTextNativePublic(char[] buffer) {
		getInputTextNative(buffer);
	}

	public void resetNativePublic() {
		resetNative();
	}

	public void setDoubleInputScheme(int schemeId) {
		selectDoubleInputSchemeNative(schemeId);
	}

	public void setInstantMessageInfo(String mInstantMessageInfo,
			String mInstantMessageIconID) {
		this.mInstantMessageInfo = mInstantMessageInfo;
		this.mInstantMessageIconID = mInstantMessageIconID;
	}

	/**
	 * The text is copied into mCaFirstWord with a terminating NUL, so it must be shorter than 64
	 * chars or the index goes out of bounds. Null or empty text is ignored.
	 */
	public void selectHWCandidate(CharSequence mDisPlayCandidate) {
		if (mDisPlayCandidate != null && mDisPlayCandidate.length() > 0) {
			Arrays.fill(mCaFirstWord, '\0');
			for (int i = 0; i < mDisPlayCandidate.length(); ++i)
				mCaFirstWord[i] = mDisPlayCandidate.charAt(i);

			mCaFirstWord[mDisPlayCandidate.length()] = '\0';
			selectHWCandidate(mCaFirstWord);
		}

	}

	// commit search
	public boolean getCommitSearchUploadData(String type, String text) {
		// Builds the upload data for the given text, which is trimmed to its last 63 chars and
		// encoded as UTF-16 with a 2-byte byte-order mark. "input" hands the bytes to the core;
		// "input1" and "input3" build the frame here. Other types return false.
		int i;
		byte[] inputBytes = null;

		if (text == null)
			return false;

		if (mCommitSearchUploadData == null || mCommitSearchInputData == null
				|| mFlxInfoList == null)
			initCommitSearch();

		Arrays.fill(mCommitSearchUploadData, (byte) 0x00);
		Arrays.fill(mCommitSearchInputData, (byte) 0x00);

		try {
			// keep at most the last 63 characters
			if (text.length() > MAX_COMMIT_SEARCH_INPUT_LENGTH / 2) {
				// For example, a 100-char text keeps its last 63 chars, giving 2 + 126 = 128
				// bytes, which fits the 128-byte input buffer once the mark is stripped.
				String word = text.substring(text.length()
						- (MAX_COMMIT_SEARCH_INPUT_LENGTH / 2), text.length());
				inputBytes = word.getBytes("utf16");
			} else {
				inputBytes = text.getBytes("utf16");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		if ("input".equals(type)) {
			// skip the 2-byte byte order mark
			for (i = 2; i < inputBytes.length; i++) {
				mCommitSearchInputData[i - 2] = inputBytes[i];
			}
			int ret = getCommitSearchUploadDataStream(
					mCommitSearchUploadData,
					MAX_COMMIT_SEARCH_UPLOAD_LENGTH,
					mCommitSearchInputData,
					inputBytes.length - 2);
			return (ret == IME_OK) ? true: (ret == IME_OK);
		} else if ("input1".equals(type)
				|| "input3".equals(type)
		) {
			// With no bytes, the frame holds only its own 2-byte length.
			if (inputBytes.length == 0) {

				mCommitSearchUploadData[1] = 0;
				mCommitSearchUploadData[0] = 2;
			} else {

				// Frame layout: 2-byte total length, 2-byte content length (written over the
				// mark), the content, then an XOR checksum. For example, "ab" gives 6 bytes, len
				// 9, content length 4, and the checksum at index 8.
				int len = 2 + inputBytes.length + 1;
				mCommitSearchUploadData[1] = (byte) (len >> 8);
				mCommitSearchUploadData[0] = (byte) (len - (mCommitSearchUploadData[1] << 8));
				// then fill with the upload content

				for (i = 0; i < inputBytes.length
						&& i < MAX_COMMIT_SEARCH_UPLOAD_LENGTH; i++) {
					mCommitSearchUploadData[i + 2] = inputBytes[i];
				}

				int endPosition = inputBytes.length - 2;
				mCommitSearchUploadData[3] = (byte) (endPosition >> 8);
				mCommitSearchUploadData[2] = (byte) (endPosition
						- (mCommitSearchUploadData[3] << 8));

				// then make the checksum with the length/checksum/content, we
				// get the check result as signed byte
				byte pre = 0x00;
				// The checksum is the XOR of every byte before the checksum slot.
				for (i = 0; i < len - 1; i++) {
					pre ^= mCommitSearchUploadData[i];
				}

				mCommitSearchUploadData[inputBytes.length + 2] = pre;

			}
		} else
			return false;
		return true;
	}

	/**
	 * Allocates only missing buffers: 512 upload bytes, 128 input bytes, 1024 download bytes and
	 * 1024 parsed chars.
	 */
	public void initCommitSearch() {
		if (mCommitSearchUploadData == null)
			mCommitSearchUploadData = new byte[MAX_COMMIT_SEARCH_UPLOAD_LENGTH];
		if (mCommitSearchInputData == null)
			mCommitSearchInputData = new byte[MAX_COMMIT_SEARCH_UPLOAD_LENGTH / 4];
		if (mCommitSearchDownloadData == null)
			mCommitSearchDownloadData = new byte[MAX_COMMIT_SEARCH_RESULT_LENGTH];
		if (mCommitSearchParsedData == null)
			mCommitSearchParsedData = new char[MAX_COMMIT_SEARCH_PARSED_LENGTH];
		if (mFlxInfoList == null)
			mFlxInfoList = new ArrayList<LinkedNode>();
	}

	/**
	 * Frees only the four data arrays; getCommitSearchUploadData re-creates them when it is next
	 * called.
	 */
	public void destroyCommitSearch() {
		// release arrays
		mCommitSearchUploadData = null;
		mCommitSearchInputData = null;
		mCommitSearchDownloadData = null;
		mCommitSearchParsedData = null;
	}

	public byte[] getCommitSearchUploadData() {
		return mCommitSearchUploadData;
	}

	public byte[] getCommitSearchDownloadBytes() {
		return mCommitSearchDownloadData;
	}

	/**
	 * The file is written into SER_DATA_FILE_PATH, and only a positive native result counts as
	 * success.
	 */
	public boolean storeSerializedData2File(int type) {
		return storeSerData2File(SER_DATA_FILE_PATH, type) > 0 ? true : false;
	}

	/**
	 * Pinyin needs both the bigram and the sys file, and stroke needs its bh file. The native
	 * validation runs only after those existence checks pass.
	 */
	public boolean isSerDataFileLegal(int type) {
		if (type == IME_SER_DATA_PY) {
			File bigramFile = new File(SER_DATA_FILE_PATH + SER_DATA_PY_BIGRAM_FILE_NAME);
			File sysFile = new File(SER_DATA_FILE_PATH + SER_DATA_PY_SYS_FILE_NAME);
			if (!bigramFile.exists() || !sysFile.exists()) {
				return false;
			}
		}
		if (type == IMEInterface.IME_SER_DATA_BH) {
			File bhFile = new File(SER_DATA_FILE_PATH + SER_DATA_BH_FILE_NAME);
			if (!bhFile.exists()) {
				return false;
			}
		}
		return isSerDataFileLegal(SER_DATA_FILE_PATH, type) > 0 ? true : false;
	}

	/**
	 * Copies the node references into the internal list, so later changes to the caller's list do
	 * not affect it.
	 */
	public void setFlxInfo(ArrayList<LinkedNode> flxInfoList) {
		mFlxInfoList.clear();
		for (int i = 0; i < flxInfoList.size(); i++) {
			mFlxInfoList.add(flxInfoList.get(i));
		}
	}

	public ArrayList<LinkedNode> getFlxInfoList() {
		return mFlxInfoList;
	}

	public void setFlxCandidateInfo(ExtendedCounters counter) {
		mFlxCandidateInfo = counter;
	}

	/**
	 * A cache counts as usable only when both the candidate info and at least one node are
	 * present.
	 */
	public boolean isFlxCacheAvailable() {
		return mFlxCandidateInfo != null && mFlxInfoList != null
				&& mFlxInfoList.size() > 0;
	}

	/**
	 * Clears each node before dropping it, then forgets the candidate info.
	 */
	public void recycleFlxInfo() {
		if (mFlxInfoList != null) {
			LinkedNode node;
			for (int i = 0; i < mFlxInfoList.size(); i++) {
				node = mFlxInfoList.get(i);
				if (node != null) {
					node.clear();
				}
			}
			mFlxInfoList.clear();
		}
		mFlxCandidateInfo = null;
	}

	public ExtendedCounters getFlxCandidateInfo() {
		return mFlxCandidateInfo;
	}

	/**
	 * Sends empty text with the backspace association type; the native result goes into mStatus,
	 * and only -1 counts as failure.
	 */
	public boolean associateBackspace() {
		mStatus = associateNative("", IME_ASSOCIATION_FUNC_TYPE_BACKSPACE);
		return mStatus != -1;
	}

	public boolean associate(String text, int associationType) {
		mStatus = associateNative(text, associationType);
		return mStatus != -1;
	}

	/**
	 * The core parameter and the static flag are updated together, so inComposingEditor reflects
	 * the latest call.
	 */
	public void enterComposingEditor(boolean inEditor) {
		setParameter(IME_PARAM_EDITING, inEditor ? 1 : 0);
		sInComposingEditor = inEditor;
	}

	public static boolean inComposingEditor() {
		return sInComposingEditor;
	}

	/**
	 * Each supported dictionary type maps to a distinct single bit (1, 2, 4, 8, 16, 32), and every
	 * other type maps to 0.
	 */
	public static int convertDictTypeToAssociationType(int dictType) {
		switch (dictType) {
		case IME_CAND_DICT_TYPE_SYS:
			return 4;
		case IME_CAND_DICT_TYPE_USER:
			return 2;
		case IME_CAND_DICT_TYPE_PY_USR_BIGRAM:
			return 32;
		case IME_CAND_DICT_TYPE_PY_SYS_BIGRAM:
			return 8;
		case IME_CAND_DICT_TYPE_PY_USR_PRED_BIGRAM:
			return 16;
		case IME_CAND_DICT_TYPE_PY_SYS_PRED_BIGRAM:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * TOTAL_IME_NUM cancels out, so the index is returned unchanged.
	 */
	public final static int getIMEEngineTypeByIndex(int index) {
		return (TOTAL_IME_NUM + index - TOTAL_IME_NUM);
	}

	public final static int makeIMEMode(int keyboard, int ime) {
		return keyboard << IME_OFFSET_KEYBOARD | ime;
	}

	public final static boolean isAlphabetMode(int ime) {
		return ime >= IME_TYPE_RAW;
	}

	/**
	 * Index 0 is EDIT (-2) and index 4 is PINYIN (2), matching the order of IME_NAMES;
	 * getIMEIndexByType is the inverse.
	 */
	public final static int getIMETypeByIndex(int index) {
		return (IME_TYPE_EDIT + index);
	}

	public final static int getIMEIndexByType(int type) {
		return (type - IME_TYPE_EDIT);
	}

	public final static int getIMEType(int mode) {
		return mode & IME_TYPE_MASK;
	}

	public static String getIMETypeText(int type) {
		switch (type) {
		case IME_TYPE_EDIT:
			return "IME_TYPE_EDIT";
		case IME_TYPE_DIGIT:
			return "IME_TYPE_DIGIT";
		case IME_TYPE_RAW:
			return "IME_TYPE_RAW";
		case IME_TYPE_ENGLISH:
			return "IME_TYPE_ENGLISH";
		case IME_TYPE_PINYIN:
			return "IME_TYPE_PINYIN";
		case IME_TYPE_BIHUA:
			return "IME_TYPE_BIHUA";
		case IME_TYPE_HANDWRITING:
			return "IME_TYPE_HANDWRITING";
		case IME_TYPE_HANDWRITING_FULLSCREEN:
			return "IME_TYPE_HANDWRITING_FULLSCREEN";
		default:
			return "UNKNOW";
		}
	}

	public static String getModeText(int mode) {
		switch (mode) {
		case IME_MODE_EN_PHONE:
			return "IME_MODE_EN_PHONE";
		case IME_MODE_PY_PHONE:
			return "IME_MODE_PY_PHONE";
		case IME_MODE_EN_QWERTY:
			return "IME_MODE_EN_QWERTY";
		case IME_MODE_PY_QWERTY:
			return "IME_MODE_PY_QWERTY";
		default:
			return "Oooooooooooooops!!!!!!!!!!";
		}
	}

	public final static int getKeyboardIndexByType(int keyboard) {
		return keyboard - IME_KEYBOARD_MIN;
	}

	public final static int getKeyboardTypeByIndex(int index) {
		return (IME_KEYBOARD_MIN + index);
	}

	public static final int IME_KEYBOARD_MASK = 0x00FF0000;

	/**
	 * For example, 0x20002 & 0x00FF0000 = 0x20000, and shifting right by 16 gives 2 (QWERTY).
	 */
	public static int getKeyboardType(int mode) {
		return (mode & IME_KEYBOARD_MASK) >> IME_OFFSET_KEYBOARD;
	}

	public final static boolean isPredictionOn(int mode) {
		// The low 16 bits are taken rather than the 8-bit type mask. Types 1-5 and 7 pass, and
		// voice (6), RAW, EDIT and DIGIT do not.
		int ime = mode & 0xFFFF;
		return (ime > 0 && ime <= IME_TYPE_WUBI && ime != IME_TYPE_VOICE);
	}

	public final static boolean isPinyinIME(int ime) {
		return (ime == IME_TYPE_PINYIN);
	}

	public final static boolean isBihuaIME(int ime) {
		return (ime == IME_TYPE_BIHUA);
	}

	public final static boolean isDigitIME(int ime) {
		return (ime == IME_TYPE_DIGIT);
	}

	public final static boolean isHandwritingIME(int ime) {
		return ime == IME_TYPE_HANDWRITING
				|| ime == IME_TYPE_HANDWRITING_FULLSCREEN;
	}

	public final static boolean isEnglishIME(int ime) {
		return ime == IME_TYPE_ENGLISH;
	}

	public final static boolean hasCandidateCodeViewIMEType(int ime) {
		return ((ime == IME_TYPE_ENGLISH) || (ime == IME_TYPE_PINYIN)
				|| (ime == IME_TYPE_RAW) || (ime == IME_TYPE_BIHUA) || (ime == IME_TYPE_DIGIT));
	}

	public final static boolean isLatinIME(int ime) {
		return ime >= IME_TYPE_LATIN_START && ime <= IME_TYPE_LATIN_END;
	}

	public final static boolean isSuperMode(int ime) {
		return ime == IME_TYPE_PINYIN || ime == IME_TYPE_ENGLISH
				|| ime == IME_TYPE_DIGIT;
	}

	/**
	 * Voice always counts as qwerty. Otherwise stroke and digit types and the two phone keyboards
	 * are excluded.
	 */
	public final static boolean isQwertyMode(int ime, int keyboard) {
		return (ime != IME_TYPE_BIHUA && ime != IME_TYPE_DIGIT
				&& keyboard != IME_KEYBOARD_PHONE && keyboard != IME_KEYBOARD_SP_PHONE)
				|| (ime == IME_TYPE_VOICE);
	}

	public final static boolean isVoiceInputType(int ime) {
		return ime == IME_TYPE_VOICE;
	}

	public static boolean isEnableSlideCursor(int ime) {
		return ime == IME_TYPE_PINYIN || ime == IME_TYPE_ENGLISH
				|| ime == IME_TYPE_RAW || ime == IME_TYPE_BIHUA
				|| ime == IME_TYPE_DIGIT || ime == IME_TYPE_WUBI;
	}

	public final static boolean isEnableGetCoreWhenDown(int ime) {
		return ime == IME_TYPE_PINYIN || ime == IME_TYPE_ENGLISH
				|| ime == IME_TYPE_WUBI;
	}

	public final static boolean isWubiIME(int ime) {
		return ime == IME_TYPE_WUBI;
	}

	public final static boolean isChineseState(int state) {
		return state == IME_SUPER_CHINESE_STATE;
	}

	/**
	 * Any other type returns -1, the same value as IME_SUPER_RAW_STATE.
	 */
	public final static int getKeyboardStateOfIMEType(int type) {
		switch (type) {
		case IME_TYPE_PINYIN:// Pinyin
			return IME_SUPER_CHINESE_STATE;
		case IME_TYPE_ENGLISH:// English
			return IME_SUPER_ENGLISH_STATE;
		case IME_TYPE_DIGIT:// 12 键
			return IME_SUPER_DIGIT_STATE;
		default:
			break;
		}
		return -1;
	}

	public String getCellUpdateDate() {
		return "";
	}

	// static native
	private final native boolean native_setup(Context createPackageContext);

	/**
	 * Called from finalize.
	 */
	private final native void native_finalize();

	/**
	 * @param deviceType
	 *            : 1 = Pad; 2 = Phone
	 * @param screenSize
	 *            : screen pixels min(width, height)
	 */
	public native void setDeviceParamsNative(int deviceType, int screenSize);

	private native int getCommitWordPinyinNative(char[] array, int maxLimit);

	/**
	 * Returns the number of input chars written into the buffer; the Java wrappers treat 0 or less
	 * as empty.
	 */
	private native int getInputTextNative(char[] buf);

	private native int getInputTextRelativeXNative(short[] buf);

	private native int getInputTextRelativeYNative(short[] buf);

	private native int getCommittedAndChoosenInputTextNative(char[] buf);

	public native int invalidateCommitWordPinyinNative();

	public native int getUnCommittedText(char[] buffer);

	public native int getEnterCommittedText(char[] buffer);

	/**
	 * Takes one of the IME_INFO_* selectors.
	 */
	public native int getComposingInfo(int type);

	/**
	 * With IME_CORRECT_INFO_COMPOSING_MADE it fills the array with packed source/composing
	 * positions and returns their count.
	 */
	public native int getCorrectInfo(int type, int start, short[] array);

	public native boolean getHistoryInputStatis(int[] info);

	/**
	 * Fills the upload buffer; the first two bytes are read back as the little-endian request
	 * length.
	 */
	public native int getCloudParameter(byte[] array, int length);

	public native int getCloudCacheResult(byte[] array, int len, char[] buffer);

	public native int getCloudAlternative(char[] buffer);

	public native int getCloudWhiteDogInfo(int type, char[] buffer);

	/**
	 * Decodes downloaded bytes into the buffer in the count/flags/words layout that
	 * splitCloudResult reads.
	 */
	public native int cloudPredict(byte[] input, int length, char[] buffer);

	private native void getNextSuggestKeyEN(char[] buffer);

	private native int getNextSuggestKeyPinyin(char[] inputChars, char[] suggestChars,
			byte[] suggestCodes);

	public native void clearWriteBackTimeNative();

	public native void updateSelectionNative(int type);

	public native int getPostDataForPrivilegeDictNative(char[] buffer,
			int maxLimit);

	public native int postVersionInfoToNative(char[] tmp, int length);

	public native int postKeyboardShownStateToNative(int state);

	public native int setFloatCandCodeWindowShown(boolean state);

	private native int getFloatSelectedCodeNative(char[] digitChars);

	public native int setHardHBEnable(boolean enable);

	public native int setNativeCollectSwitch(int type, boolean enable);

	public native String getResultElementInfo(int type);

	public native String getTargetReferName();

	public native String getTargetReferName2();

	public native String getTargetURLName();

	public native String getTargetURLName2();

	public native int mergeUUD2UsrDict(String userDictPath);

	public native int changeUsrDict2UUD(String userDictPath);

	public native int changeUUDs2UsrDict(String userDictPath);

	public native int buildCellDict(byte[][] cellPinyin, final int listSize,
			final int type, final int offset, String cellPath,
			byte[] cellStatus, boolean cellUpdate);

	public native int buildExtCellDict(byte[][] cellPinyin,
			final int listSize, final int type, final int offset,
			String cellPath, byte[] cellStatus);

	public native boolean profileNameForSpeechRecognition(String personName,
			char[] array);

	public native boolean changeCmDict2UUD(String userCmDictPath);

	public native String getRecommendDataName();

	/**
	 * Used by getCommitSearchUploadData for the "input" type with the BOM-stripped UTF-16 bytes.
	 */
	public native int getCommitSearchUploadDataStream(byte[] uploadData,
			final int uploadDataLen, byte[] inputData, int inputDataLen);

	public native int setExpressionPicEnable(boolean enable);

	public native int setExpressionEmojiEnable(boolean enable);

	public native int getExpressionWordCount();

	public native int getAllExpressionIdList(char[] idList);

	public native String getTextPinyin(String text);

	public native int isExistExpressionWord(String keyString, short category);

	public native int learnExpressionWord(String keyString, String word,
			short category, boolean learn);

	public native int learnExpressionWordUser(String keyString, String word,
			short category, boolean learn);

	private native boolean setSearchStateNative(boolean searchState);

	public native int hitInstantMsgWord(String key);

	public native int learnInstantMsgWord(char[] word, boolean learn, int type);

	public native int deleteExpressionWord(String key, String category,
			short number);

	public native int deleteExpressionWordById(short number);

	public native int deleteWord(int index);

	/**
	 * handle shift
	 * 
	 * @param curState
	 * @param fromCapsLock
	 * @return error code
	 */
	private native int handleShiftNative(int curState, boolean fromCapsLock);

	private native int setSuperKeyboardStateNative(int state, boolean fromCapsLock);

	private native int refreshCandidatesNative();

	public native int getCandidateProbableNumNative();

	/**
	 * Used by the int-array handleInput overload, which sends its codes as one string.
	 */
	private native int handleInputNative(int action, String word, int typeCand);

	public native void recordSlideInput();

	public native boolean getShutDownUsrData();

	/**
	 * Reached only through setMode, after isPredictionOn has passed.
	 */
	private native int setModeNative(int newMode);

	public native int getCandidateInfo(int index, int infoType);

	private native void getWordData(byte[] buf);

	public native int getFirstCandBeforeCaAdjust(char[] outPutChars);

	public native boolean restoreLastWord();

	public native int getCommittedLengthNative();

	public native int getUnCommittedLengthNative();

	private native int getKeyCorrectResultNative(char[] outPutChars,
			int resultLength);

	private native int getPosCorrectResultNative(char[] outPutChars,
			int resultLength);

	private native int getPhoneKeyCorrectIndexNative(short[] numberKeys,
			int arrayLength);

	private native int getPhoneKeyCorrectInfoNative(char[] outPutChars,
			int numberKey, int resultLength);

	/**
	 * Writes count candidates of the requested type in the packed layout that splitCandidates or
	 * splitNewCandidates expects, and returns how many it wrote.
	 */
	private native int getCandidatesNative(char[] outPutChars, int oldNew,
			int outLimit, int outputTypeCand);

	private native int getComposingTextNative(char[] outPutChars,
			int wordLengthLimit);

	private native int getComposingTextCursorFlagNative(char[] outPutChars,
			int wordLengthLimit);

	/**
	 * Action -222 pages down and -223 pages up in the paging code, and -254 refreshes.
	 */
	private native int handleInputNative(int action, int input, int type);

	private native int handleInputNative(int action, int input, int type,
			short inputX, short inputY);

	private native void resetNative();

	// ===================update dictionary=================
	public native int buildUpdateApp(byte[] oldBytes, byte[] patchBytes,
			byte[] outBytes);

	public native int decideAddressType(String adress);

	public native boolean importPosCorrectUsrInfoNative(short[] posCorrectBytes,
			int primaryId, int primarySize, int inputCol, int inputRow);

	public native void clearUserInputNative();

	public synchronized native void saveUserDict();

	public synchronized native void saveUserDictOnlyTr();

	public native void handleUserInputNative(int action, char[] buf);

	/**
	 * Called by releaseInstance before the singleton reference is cleared.
	 */
	public native void release();

	public synchronized native void release(boolean saveData);

	public synchronized native void init();

	/**
	 * DictInstaller calls this after copying the dictionary files.
	 */
	public native int open(String userDictDir, String dictDir, String rawDir);

	public native int getScelInfo(byte[] buffer, char[] nameBuffer);

	/**
	 * Wrapped by addSlideInputPoint, which keeps the result only for down, tap or up events.
	 */
	public native int addSlideInputPointNative(int id, short x, short y,
			boolean on, boolean tap, boolean off);

	public native void setSlideInput(int[][] pos, boolean endWithVoice);

	public native boolean isSlideInput();

	public native int isComposingFullNative();

	public native int isTimeAwareAdjustCandidate(int index);

	public native int isContextAwareAdjustCandidate(int index);

	/**
	 * Returns -1 on failure according to associate and associateBackspace.
	 */
	public native int associateNative(String last2Chars, int associationType);

	/**
	 * storeSerializedData2File treats a positive return as success.
	 */
	public native int storeSerData2File(String path, int type);

	public native int isSerDataFileLegal(String path, int type);

	public native String getCoreVersion();

	public native void selectHWCandidate(char[] composingText);

	public native float getTotalWordLearnNum();

	public native int learnSmileWordUser(String codeStr, int candDictType);

	public native int learnOldVersionWord(byte[] wordData);

	public native int learnBaseFormatWord(byte[] wordData);

	/**
	 * Takes one of the IME_CORE_INFO_* selectors.
	 */
	public native int getCoreInfo(int typeCand);

	public native int learnWord(String codeStr, String wordStr, int learnType);

	public native void loadExtDict(String extDictDir);

	public native void releaseExtDict();

	public native void setSentenceStart();

	/**
	 * Used here with IME_PARAM_CLOUD and IME_PARAM_EDITING, passing 1 to turn a feature on and 0
	 * to turn it off.
	 */
	public native int setParameter(int param, int value);

	/**
	 * getHWMarkedPinyinString accepts the result only for lengths of 1 to 37.
	 */
	public native int getHWMarkedPinyin(char index, boolean greedy,
			char[] outPutChars);

	public native void uninstallObserver(String userDictDir);

	public native void selectDoubleInputSchemeNative(int schemeId);

	public native void setClientPackageName(String packageName);

	private native int getNextDigitCandidateCodeNative(char[] digitChars);

	public native boolean inputStatisAddWord(int jid, int type, int count);

	public native boolean resetInputStatis();

	public native void setTime(char displayCode);
}
