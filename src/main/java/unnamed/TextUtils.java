package unnamed;

import java.util.Random;
import java.util.Vector;

public abstract class TextUtils {
	/** Создание Random с seed из времени и хэша текущего потока */
	public static final void seedRandom() {
		GlobalState.setSlot(1249, new Random(System.currentTimeMillis() ^ Thread.currentThread().hashCode()));
	}
	
	/** Создание массива Object(1 элементов) */
	public static final Object[] objectArray(Object item0) {
		return new Object[]{item0};
	}

	/** Создание массива Object(2 элементов) */
	public static final Object[] objectArray(Object item0, Object item1) {
		return new Object[]{item0, item1};
	}

	/** Создание массива Object(3 элементов) */
	public static final Object[] objectArray(Object item0, Object item1, Object item2) {
		return new Object[]{item0, item1, item2};
	}

	/** Создание массива Object(4 элементов) */
	public static final Object[] objectArray(Object item0, Object item1, Object item2, Object item3) {
		return new Object[]{item0, item1, item2, item3};
	}

	/** Создание массива Object(5 элементов) */
	public static final Object[] objectArray(Object item0, Object item1, Object item2, Object item3, Object item4) {
		return new Object[]{item0, item1, item2, item3, item4};
	}

	/** Создание массива Object(6 элементов) */
	public static final Object[] objectArray(Object item0, Object item1, Object item2, Object item3, Object item4, Object item5) {
		return new Object[]{item0, item1, item2, item3, item4, item5};
	}

	/** Создание массива Object(7 элементов) */
	public static final Object[] objectArray(Object item0, Object item1, Object item2, Object item3, Object item4, Object item5, Object item6) {
		return new Object[]{item0, item1, item2, item3, item4, item5, item6};
	}

	/** Создание массива Object(8 элементов) */
	public static final Object[] objectArray(Object item0, Object item1, Object item2, Object item3, Object item4, Object item5, Object item6, Object item7) {
		return new Object[]{item0, item1, item2, item3, item4, item5, item6, item7};
	}

	/** Создание массива int(2 элементов) */
	public static final int[] intArray(int value0, int value1) {
		return new int[]{value0, value1};
	}

	/** Создание массива int(3 элементов) */
	public static final int[] intArray(int value0, int value1, int value2) {
		return new int[]{value0, value1, value2};
	}

	/** Создание массива int(4 элементов) */
	public static final int[] intArrayWithZero(int value0, int value1, int value2) {
		return new int[]{0, value0, value1, value2};
	}

	/** Создание массива int(5 элементов) */
	public static final int[] intArray(int value0, int value1, int value2, int value3, int value4) {
		return new int[]{value0, value1, value2, value3, value4};
	}

	/** Создание массива int(6 элементов) */
	public static final int[] intArray(int value0, int value1, int value2, int value3, int value4, int value5) {
		return new int[]{value0, value1, value2, value3, value4, value5};
	}

	/** Создание массива String(2 элементов) */
	public static final String[] stringArray(String str0, String str1) {
		return new String[]{str0, str1};
	}

	/** Создание массива String(3 элементов) */
	public static final String[] stringArray(String str0, String str1, String str2) {
		return new String[]{str0, str1, str2};
	}

	/** Создание массива String(7 элементов) */
	public static final String[] stringArray(String str0, String str1, String str2, String str3, String str4, String str5, String str6) {
		return new String[]{str0, str1, str2, str3, str4, str5, str6};
	}

	/** Создание массива String(8 элементов) */
	public static final String[] stringArray(String str0, String str1, String str2, String str3, String str4, String str5, String str6, String str7) {
		return new String[]{str0, str1, str2, str3, str4, str5, str6, str7};
	}

	/** Удаляет элемент из вектора, если вектор и элемент не null. Возвращает результат
	vec.removeElement(item) */
	public static final boolean removeIfPresent(Vector vec, Object item) {
		return vec == null ? false : (item == null ? false : vec.removeElement(item));
	}

	/** Кодирует строку и возвращает полученный массив байтов. */
	public static final byte[] toBytes(String str) {
		MainController.onShow();
		return ContactItem.encodeString(str).toByteArray();
	}
	
	public static final byte[] toUtf8Bytes(String str) {
		MainController.onShow();
		return ContactItem.encodeUtf8(str).toByteArray();
	}

	/** Копирует массив из одного места в другое */
	public static final void copyArray(Object src, int srcPos, Object dest, int destPos, int len) {
		if(len > 0) System.arraycopy(src, srcPos, dest, destPos, len);
	}
	
	/** Возвращает количество миллисекунд, прошедших со времени 00:00:00 UTC, 1 января 1970 года, для даты, содержащейся во временной строке date. */
	public static final long parseTimestamp(String date) {
		MainController.onShow();
		Vector parts = splitByChar(date, ' ');
		int day = parseIntOrZero(parts.elementAt(1));
		int month = GlobalState.getText(2557235).indexOf(elementString(parts, 2));
		if(month == -1) month = GlobalState.getText(396).indexOf(elementString(parts, 2).substring(1));
		month /= 3;
		int year = parseIntOrZero(parts.elementAt(3));
		String time = elementString(parts, 4);
		StreamSession.returnVector(parts);
		parts = splitByChar(time, ':');
		int hours = parseIntOrZero(parts.elementAt(0));
		int minutes = parseIntOrZero(parts.elementAt(1));
		parseIntOrZero(parts.elementAt(2));
		StreamSession.returnVector(parts);
		int februaryDays = year % 4 == 0 && year != 2000?29:28;
		long stamp = (year - 1970) * 365 + (year - 1968) / 4 + day + 28 - februaryDays;
		if(year >= 2000) --stamp;

		// длины месяцев берутся из таблицы 795, февраль — по високосности года
		for(int m = month - 1; --m >= 0; stamp += m == 1?februaryDays:GlobalState.getBytes(795)[m]) {
			;
		}

		stamp *= 86400L;
		stamp += hours * 3600 + minutes * 60;
		stamp *= 1000L;
		stamp -= (GlobalState.getInt(246) - 13) * 3600000;
		return stamp;
	}

	private static StringBuffer appendParamName(StringBuffer buffer, int textId) {
		return buffer.append(GlobalState.getText(textId));
	}

	public static final StringBuffer appendEncodedParam(StringBuffer buffer, int textId, String value) {
		return appendParamName(buffer, textId).append('=').append(MainController.urlEncode(nullToEmpty(value)));
	}

	public static final StringBuffer appendIntParam(StringBuffer buffer, int textId, int value) {
		return appendParamName(buffer, textId).append('=').append(value);
	}

	public static final String addComma(String str) {
		return StreamSession.releaseString(appendSeparator(StreamSession.borrowStringBuffer().append(str), true));
	}

	public static final StringBuffer appendSeparator(StringBuffer buffer, boolean append) {
		if(append) buffer.append(',').append(' ');

		return buffer;
	}

	public static final StringBuffer appendColon(StringBuffer buffer) {
		return buffer.append(':').append(' ');
	}

	/** Цифра, точка или двоеточие (символы IP-адреса с портом). */
	public static final boolean isAddressChar(char ch) {
		return ch >= 48 && ch <= 57 || ch == 46 || ch == 58;
	}

	public static final boolean isHighPortRange(long value) {
		return value >= 50000L && value <= 70000L;
	}

	public static final boolean isValidCode(int code) {
		return code >= 4 && code <= 53;
	}

	public static final void gcAndPause() {
		System.gc();

		try {
			Thread.sleep(50L);
		} catch (Throwable e) {
			;
		}

	}

	/** Преобразует код по кодировке Windows-1251 в символ Unicode. */
	public static final char codepageToChar(int code) {
		code &= 255;
		return (char)(code >= 192?code + 848:(code == 168?1025:(code == 184?1105:code)));
	}

	/** Преобразование символа Unicode в код кодировки Windows-1251. */
	public static final byte charToCodepage(char ch) {
		return (byte)(ch >= 1040 && ch <= 1103?ch - 848:(ch == 1025?-88:(ch == 1105?-72:ch)));
	}

	/** Преобразование строки в массив байтов, взятых из нее символов Unicode в кодировке Windows-1251. */
	public static final byte[] toCp1251Bytes(String str) {
		byte[] bytes = new byte[str.length()];

		for(int i = 0; i < bytes.length; ++i) bytes[i] = charToCodepage(str.charAt(i));

		return bytes;
	}

	public static final String formatTwoDigits(int value) {
		StringBuffer buffer = StreamSession.borrowStringBuffer();
		if(value < 10) buffer.append('0');

		buffer.append(value);
		return StreamSession.releaseString(buffer);
	}

	public static final int max(int first, int second) {
		return first > second?first:second;
	}

	public static final int min(int first, int second) {
		return first < second?first:second;
	}

	public static final int abs(int value) {
		return value >= 0?value:-value;
	}

	/** Преобразует целочисленное значение в строку, используя значение по умолчанию, если число отрицательное. */
	public static final String intToString(int value) {
		return value >= 0?(new ByteBuffer()).writeIntAsString(value).readRemainingAscii():GlobalState.getEmptyText();
	}
	
	public static final String intToDisplay(int value) {
		ByteBuffer buffer = new ByteBuffer();
		if(value > 0) buffer.writeIntAsString(value);
		buffer.writeByte('\n');
		return buffer.readRemainingAscii();
	}

	/** Преобразует переданное значение boolean в строку. */
	public static final String booleanToString(boolean value) {
		String text = CommandDispatcher.booleanOf(value).toString();
		return StringUtil.intern(text);
	}
	
	/** Превращает входную строку в строку "звёздочек", которые стоят на месте символов входной строки.
	*
	* @param str - строка, для которой нужно сделать маску
	* @return маска-строка - «звёздочки». Пример: входная строка val - "abcd12" -> маска - "******"
	*/
	public static final String maskString(String str) {
		StringBuffer strBuf = StreamSession.borrowStringBuffer();
		for(int l = str.length(); --l >= 0;) strBuf.append('*');
		
		return StreamSession.releaseString(strBuf);
	}
	
	/** Превращает любую строку в цитату.
	*
	* @param plainText - текст
	* @return текст, каждая строка которого начинается с '>'
	*/
	public static final String quoteText(String plainText) {
		StringBuffer textBuf = StreamSession.borrowStringBuffer().append('>');
		int textLength = plainText == null ? 0 : plainText.length();
		
		for(int ci = 0; ci < textLength; ++ci) {
			char c;
			if((c = plainText.charAt(ci)) == '\n') textBuf.append('\n').append('>');
			else textBuf.append(c);
		}
		
		return StreamSession.releaseString(textBuf);
	}
	
	/** Меняет местами в векторе vec элементы с номерами first и second. */
	public static final void swapElements(Vector vec, int first, int second) {
		MainController.onInit();
		Object saved = vec.elementAt(first);
		vec.setElementAt(vec.elementAt(second), first);
		vec.setElementAt(saved, second);
	}

	/** Возвращает <tt>true</tt> если содержимое (в байтах) двух массивов совпадает на нужной размерности,
	* начиная с указанных позиций. */
	public static final boolean regionMatches(byte[] first, int firstPos, byte[] second, int secondPos, int length) {
		do {
			if(--length < 0) return true;
		} while(first[firstPos + length] == second[secondPos + length]);

		return false;
	}
	
	/** Переводит в тип int переданный объект.
	*
	* @param value - переданное значение
	* @return value в виде значения типа int, если это Integer, иначе результат разбора строки
	*/
	public static final int toInt(Object value) {
		try {
			return ((Integer)value).intValue();
		} catch (Throwable e) {
			return parseIntOrZero(value);
		}
	}
	
	/** Переводит в число строку, введённое пользователем.
	*
	* @param userInput - введённый текст
	*/
	public static final int parseIntOrZero(Object userInput) {
		try {
			return Integer.parseInt(((String)userInput).trim());
		} catch (Throwable e) {
			return 0;
		}
	}
	
	/** Пробует преобразовать значение param в число, и если это неудачно,
	* возвращает default_value.
	* 
	* @param param - значение для преобразования в число
	* @param min_value - минимальное приемлемое значение результата
	* @param max_value - максимально приемлемое значение результата
	* @param default_value - значение, возвращаемое методом, если значение не подобрать
	* 
	* @return целочисленное значение в указанном диапазоне, иначе default_value
	*/
	public static final int parseIntInRange(String param, int min_value, int max_value, int default_value) {
		try {
			int i = Integer.parseInt(param);
			if(i >= min_value && i <= max_value) return i;
		}
		catch (Throwable e) {}
		
		return default_value;
	}
	
	/** Разбиение строки при помощи специального сепаратора. */
	private static Vector splitResourceString(int textId) {
		return splitByChar(GlobalState.getText(textId), '\u0000');
	}
	
	/** Разбиение строки на слова по точке */
	public static final Vector splitByDot(String str) {
		MainController.onShow();
		return splitInternal(str, '.', true);
	}
	
	/** Разбиение строки по нужной строке */
	public static final Vector splitByString(String text, String separator) {
		int from = 0;
		int start = 0;
		Vector parts = StreamSession.borrowVector();
		boolean last = false;

		do {
			int index;
			if((index = text.indexOf(separator, from)) == -1 && start <= text.length()) {
				last = true;
				index = text.length();
			}

			String part;
			if((part = text.substring(start, index)).length() > 0) parts.addElement(part);

			if(last) return parts;

			start = from = index + separator.length();
		} while(from < text.length());

		return parts;
	}
	
	/** Разбиение строки посимвольно */
	public static final Vector splitByChar(String str, char c) {
		MainController.onShow();
		return splitInternal(str, c, false);
	}
	
	/** Разбиение строки посимвольно */
	private static final Vector splitInternal(String str, char c, boolean keepEmpty) {
		MainController.onShow();
		Vector parts = StreamSession.borrowVector();
		StringBuffer buffer = StreamSession.borrowStringBuffer();
		int length = str == null?0:str.length();

		for(int i = 0; i <= length; ++i) {
			char ch;
			if((ch = i < length?str.charAt(i):c) == c) {
				if(keepEmpty || buffer.length() > 0) parts.addElement(StreamSession.takeString(buffer, false));
			} else {
				buffer.append(ch);
			}
		}

		StreamSession.releaseString(buffer);
		MainController.onInit();
		return parts;
	}
	
	/** Оставляет в трёх строках ресурсов только цифры и возвращает массив непустых результатов */
	public static final String[] collectDigitStrings() {
		Vector result = StreamSession.borrowVector();

		for(int i = 0; i < 3; ++i) {
			StringBuffer digits = StreamSession.borrowStringBuffer();
			String text = nullToEmpty(GlobalState.getText(1182 + i));
			int length = text.length();

			for(int j = 0; j < length; ++j) {
				char ch;
				if((ch = text.charAt(j)) >= 48 && ch <= 57) {
					digits.append(ch);
				}
			}

			text = StreamSession.releaseString(digits);
			if(!StringUtil.isEmpty(text)) {
				result.addElement(text);
			}
		}

		return vectorToArray(result);
	}

	/** Создание массива из вектора */
	public static final String[] vectorToArray(Vector vector) {
		MainController.onInit();
		String[] strarr;
		vector.copyInto(strarr = new String[vector.size()]);
		MainController.onResume();
		return strarr;
	}

	/** Превращает передаваемый массив строк в единую строку, перечисляя их через запятую. */
	public static final String joinWithComma(String[] items) {
		StringBuffer buffer = StreamSession.borrowStringBuffer();

		for(int i = 0; i < items.length; ++i) {
			if(i > 0) buffer.append(',');

			buffer.append(items[i]);
		}

		return StreamSession.releaseString(buffer);
	}

	/** Возвращает случайное число int из генератора, хранящегося в слоте 1249 */
	public static final int nextRandom() {
		return ((Random)GlobalState.getSlot(1249)).nextInt();
	}

	/** Приводит объект к long */
	public static final long toLong(Object value) {
		MainController.onStop();
		return ((Long)value).longValue();
	}
	
	/** Извлекает из вектора строку по переданному индексу. */
	public static final String elementString(Vector vec, int index) {
		MainController.onStop();
		Object element = vec.elementAt(index);
		MainController.onStop();
		return (String)element;
	}
	
	/** Возвращает str, а если строка null, то GlobalState.getEmptyText(). */
	public static final String nullToEmpty(String str) {
		return str != null?str:GlobalState.getEmptyText();
	}
	
	/** Печать размера данных в удобочитаемом формате. */
	public static final String formatByteSize(int size) {
		int unitId = 622;
		int remainder = 0;

		for(int step = 0; step < 2 && size > 1024; ++step) {
			remainder = size % 1024;
			size /= 1024;
			++unitId;
		}

		StringBuffer buffer = StreamSession.borrowStringBuffer();
		buffer.append(size);
		if(remainder != 0 && unitId == 624) {
			buffer.append('.');
			String fraction = StringUtil.intern(Integer.toString(remainder * 100 / 1024));
			if(fraction.length() > 2) fraction = StringUtil.substringTo(fraction, 2);

			if(fraction.length() < 2) buffer.append('0');

			buffer.append(fraction);
		}

		buffer.append(GlobalState.getText(unitId));
		return StreamSession.releaseString(buffer);
	}
	
	public static final void addAllTo(Vector source, Vector target) {
		for(int i = 0; i < source.size(); ++i) target.addElement(source.elementAt(i));

	}

	/** Освобождает вектор от лишней памяти, если он пуст. */
	public static final void trimIfEmpty(Vector vec) {
		if(vec.size() == 0) vec.trimToSize();
	}
	
	/** Извлекает и удаляет первый элемент вектора; для пустого вектора возвращает null. */
	public static final Object removeFirstElement(Vector vec) {
		synchronized(vec) {
			if(vec.size() == 0) return null;
			else {
				Object ret = vec.elementAt(0);
				vec.removeElementAt(0);
				trimIfEmpty(vec);
				return ret;
			}
		}
	}

	/** Добавляет пробел в конец входной строки. */
	public static final String addSpace(String str) {
		return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(str).append(' '));
	}

	/** Если строка не содержит никаких символов, отличных от пробелов, то вернуть alt, иначе - строку str. */
	public static final String ifBlankUse(String str, String alt) {
		for(int i = str.length() - 1; i >= 0; --i) {
			if(str.charAt(i) != 32) return str;
		}

		return alt;
	}
	
	/** Убирает символы возврата каретки ‘\r’ из исходной строки. */
	public static final String removeCarriageReturns(String str) {
		StringBuffer buffer = StreamSession.borrowStringBuffer();
		int length = str.length();

		for(int i = 0; i < length; ++i) {
			char ch;
			if((ch = str.charAt(i)) != '\r') {
				buffer.append(ch);
			}
		}

		return StreamSession.releaseString(buffer);
	}
	
	public static final String formatPhoneNumber(String phone) {
		if (phone !=null) {
			int offset;
			StringBuffer buf = StreamSession.borrowStringBuffer();
			
			if(startsWithNumber(phone, 99897)) {
				for(int l = 0; l < phone.length(); ++l) {
					if(l == 0) buf.append('(').append('+');
					else if(l == 3 || l == 8) buf.append(' ');
					else if(l == 5) buf.append(')');
					
					buf.append(phone.charAt(l));
				}			
			} else {
				offset  = startsWithNumber(phone, 380)?1:0;
				
				for(int l = 0; l < phone.length(); ++l) {
					if(l == 0) buf.append('+');
					else if(l == offset+1) buf.append('(');
					else if(l == offset+4) buf.append(')'); 
					else if(l == offset+7) buf.append('-');
					
					buf.append(phone.charAt(l));
				}
			}
			
			return StreamSession.releaseString(buf);
			
		} else return GlobalState.getEmptyText();
	}
	
	/** Возвращает результат выполнения startsWith(Integer.toString(val)) */
	public static final boolean startsWithNumber(String str, int val) {
		MainController.onShow();
		return str.startsWith(Integer.toString(val));
	}
	
	/** Переданную строку преобразует в строку, содержащую только цифры. */
	public static final String digitsOnly(String in) {
		StringBuffer out = StreamSession.borrowStringBuffer();

		if (in != null) {
			for (int l = 0; l < in.length(); ++l) {
				char ch;

				if ((ch = in.charAt(l)) >= '0' && ch <= '9') out.append(ch);
			}
		}

		return StreamSession.releaseString(out);
	}
	
	/** Удаляет из строки str пробелы с обоих концов. */
	public static final String trimSpaces(String str) {
		MainController.onShow();

		while(str.length() > 0 && str.charAt(0) == 32) {
			str = StringUtil.substringFrom(str, 1);
		}

		int end = str.length();

		while(--end >= 0 && str.charAt(end) == 32) {
			str = StringUtil.substringTo(str, end);
		}

		MainController.onShow();
		return str;
	}
	
	/** Удаляет из строки str все символы с кодом не больше 32 с обоих концов. */
	public static final String trimWhitespace(String str) {
		MainController.onShow();

		while(str.length() > 0 && (str.charAt(0) & '\uffff') <= 32) {
			str = StringUtil.substringFrom(str, 1);
		}

		int end = str.length();

		while(--end >= 0 && (str.charAt(end) & '\uffff') <= 32) {
			str = StringUtil.substringTo(str, end);
		}

		MainController.onShow();
		return str;
	}
	
	/** Возвращает true если str не null и не пустая. */
	public static final boolean isNotEmpty(String str) {
		MainController.onShow();
		return str != null && str.length() > 0;
	}
	
	/** Преобразует массив байт в массив int (старший байт первым) */
	public static final int[] bytesToInts(byte[] bytes) {
		int[] ints = new int[bytes.length >> 2];
		int value = 0;
		int byteIndex = 0;

		for(int index = 0; index < ints.length; ints[index++] = value) {
			value = 0;

			do {
				value = value << 8 | bytes[byteIndex++] & 255;
			} while((byteIndex & 3) != 0);
		}

		return ints;
	}
	
	/** Обрезает строку по позиции, которую возвращает StringUtil.cutIndex, если она найдена */
	public static final String trimAfterMarker(String str) {
		MainController.onShow();
		int cut;
		return (cut = StringUtil.cutIndex(str)) >= 0?StringUtil.substringTo(str, cut):str;
	}

	/** Сжимает пробелы в строке и добавляет к ней \n. */
	public static final String withTrailingNewline(String str) {
		str = collapseSpaces(str);
		return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(str).append('\n'));
	}

	public static final String collapseSpaces(String text) {
		MainController.onShow();
		if(text != null) {
			int length = text.length();
			if(length != 0) {
				StringBuffer buffer = StreamSession.borrowStringBuffer();
				char previous = 0;
				int index = 0;
				while(index < length) {
					char ch = 0;
					switch(ch = text.charAt(index)) {
						default: previous = ch;
							buffer.append(ch);
							break;
						case 9: ch = 32;
						case 32:
							if(previous != 32) {
								previous = ch;
								buffer.append(ch);
							}
							break;
					}
					index++;
				}
				text = StreamSession.releaseString(buffer);
			}
		}
		return text;
	}
	
	public static final int pluralForm(int num) {
		int lastDigit = num % 10;
		return lastDigit == 1 && num % 100 != 11?0:(lastDigit <= 4 && lastDigit != 0 && (num % 100 <= 10 || num % 100 >= 20)?2:1);
	}

	/** Возвращает размер вектора или 0, если он вдруг null. */
	public static final int sizeOrZero(Vector vec) {
		MainController.onInit();
		return vec == null ? 0 : vec.size();
	}
	
	/** Извлекаем из переданного ресурса элемент по индексу index. */
	public static final String resourceElement(int textId, int index) {
		Vector parts = splitResourceString(textId);
		String element = elementString(parts, index);
		StreamSession.returnVector(parts);
		return element;
	}
	
	
	/** Метод возвращает строку-идентификатор из случайного числа и текущего времени. */
	public static final String generateId() {
		return (new ByteBuffer()).writeIntLE(nextRandom()).writeLong(System.currentTimeMillis()).digest().toHex();
	}
	
	/** Заменяет значения в массиве bytes на 0. */
	public static final void zeroArray(byte[] bytes) {
		int i = bytes.length;

		while (--i >= 0){
			bytes[i] = 0;
		}
	}
	
	/** Если длина переданной строки больше максимально возможной достаточной длины, то последние символы заменяются на ‘…’. Иначе возвращается исходная строка. */
	public static final String ellipsize(String str, int painterIndex, int reservedWidth) {
		Painter panel;
		int maxWidth;
		if(isNotEmpty(str) && (panel = GlobalState.getPainter(painterIndex)).textWidth(str) > (maxWidth = GlobalState.getInt(1382) - reservedWidth)) {
			StringBuffer buffer = StreamSession.borrowStringBuffer().append(str).append('\u2026');
			int length = str.length();
			String candidate;

			do {
				if(length <= 0) {
					return str;
				}

				--length;
				buffer.deleteCharAt(length);
				candidate = buffer.toString();
			} while(panel.textWidth(candidate) >= maxWidth);

			str = StringUtil.intern(candidate);
		}

		return str;
	}
	
	/** Возвращает количество непересекающихся вхождений строки val в строку text. */
	public static int countOccurrences(String text, String val) {
		int from = 0;
		int count = 0;
		int index;

		while((index = text.indexOf(val, from)) >= 0) {
			++count;
			if((from = index + val.length()) >= text.length()) {
				break;
			}
		}

		return count;
	}
	
	public static final boolean containsIcqUin(String str) {
		return str != null && str.indexOf("@uin.icq") >= 0;
	}
	
	public static final String stripIcqUin(String str) {
		int index;
		return str != null && (index = str.indexOf("@uin.icq")) >= 0?StringUtil.substringTo(str, index):str;
	}

}
