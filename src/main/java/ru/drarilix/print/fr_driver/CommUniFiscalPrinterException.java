/*
 * Turns failures of a fiscal printer driver into readable Russian messages. Each exception carries
 * an integer driver code, which getMessage looks up in the errors table that the static
 * initializer fills. When that code is DEVICE_ERROR, getMessage also looks up the four-character
 * device code held in fiscalPrinterErrorCode in errorsFp and appends it after a colon. Both tables
 * are static and shared by every instance. A code missing from a table is shown as the raw code,
 * so getMessage always returns a non-null string.
 */
package ru.drarilix.print.fr_driver;

import java.util.HashMap;

/**
 * A checked exception whose message is not stored: getMessage rebuilds the text from the two
 * public fields on each call, so changing those fields after construction changes what callers
 * see.
 */
public final class CommUniFiscalPrinterException extends Exception {
    /**
     * Key into errors; the table holds 1001 through 1026. The no-argument constructor leaves this
     * at 0, which has no entry, so the message is just "0".
     */
    public int exceptionCode;
    /**
     * No constructor assigns this, and getMessage reads it only when exceptionCode equals
     * DEVICE_ERROR. Lookup uses String.equals, so case and leading zeros matter: "0A05" matches an
     * entry while "0a05" or "A05" does not.
     */
    public String fiscalPrinterErrorCode;
    /**
     * A raw HashMap whose keys are autoboxed Integers. getMessage boxes the int it passes to get
     * in the same way, so entries match by numeric value. The map is public and mutable, so an
     * entry added or replaced at runtime changes the message for every instance.
     */
    public static final HashMap errors = new HashMap();
    /**
     * Keyed by four-character strings, always written with uppercase letters where letters occur;
     * the values are the texts appended after the DEVICE_ERROR prefix.
     */
    public static final HashMap errorsFp = new HashMap();
    /**
     * A compile-time constant, so other classes that read it get the value inlined, and reading it
     * does not by itself run the static initializer; the text for 1021 in errors is the prefix
     * getMessage prints before the device detail.
     */
    public static final int DEVICE_ERROR = 1021;

    public CommUniFiscalPrinterException() {
    }

    /**
     * Only the driver code is set here. If the code is DEVICE_ERROR and fiscalPrinterErrorCode is
     * never assigned, the lookup gets null, the fallback is null too, and StringBuilder appends
     * the literal "null", giving "Ошибка ФР: null".
     */
    public CommUniFiscalPrinterException(int a_exceptionCode) {
        exceptionCode = a_exceptionCode;
    }

    @Override
    public final String getMessage() {
        // Falls back to the decimal code when the table has no text: 9999 yields "9999", while
        // 1004 yields "Время ожидания истекло".
        String p = (String) errors.get(exceptionCode);
        if (p == null)
            p = String.valueOf(exceptionCode);
        StringBuilder sb = new StringBuilder(p);

        // Only DEVICE_ERROR gets a suffix; every other code, known or not, returns the base text
        // alone.
        switch (exceptionCode) {
            case DEVICE_ERROR:
                sb.append(": ");
                // Example: for exceptionCode 1021 and fiscalPrinterErrorCode "0605" the result is
                // "Ошибка ФР: Фискальная память исчерпана"; for an unlisted "FFFF" it is "Ошибка
                // ФР: FFFF".
                p = (String) errorsFp.get(fiscalPrinterErrorCode);
                if (p == null)
                    p = fiscalPrinterErrorCode;
                sb.append(p);
                break;
        }

        return sb.toString();
    }

    static {
        // Runs once, when the class is initialized, which happens before the first instance is
        // constructed, so an exception object never sees empty tables. A repeated put with the
        // same key would silently replace the earlier text.
        errors.put(1001, "Порт не открыт");
        errors.put(1002, "Ошибка чтения");
        errors.put(1003, "Ошибка записи");
        errors.put(1004, "Время ожидания истекло");
        errors.put(1005, "Неверный пароль");
        errors.put(1006, "Неверная длина команды");
        errors.put(1007, "Неверная кодировка символов");
        errors.put(1008, "Неверная контрольная сумма");
        errors.put(1009, "Переполнение буфера");
        errors.put(1010, "Время ожидания ответа истекло");
        errors.put(1011, "Ошибка открытия потока данных");
        errors.put(1012, "Порт занят");
        errors.put(1013, "Порт уже открыт");
        errors.put(1014, "Неверный порт");
        errors.put(1015, "Внутренняя ошибка");
        errors.put(1016, "Нет такого чека");
        errors.put(1017, "Неверный ответ ФР");
        errors.put(1018, "Неверная длина аргумента");
        errors.put(1019, "Неверная длина ответа");
        errors.put(1020, "Устройство уже открыто");
        // This entry is the prefix getMessage uses for DEVICE_ERROR; if it is removed, the prefix
        // falls back to "1021" and the device detail is still appended.
        errors.put(1021, "Ошибка ФР");
        errors.put(1022, "Неверный идентификатор устройства");
        errors.put(1023, "Неверный идентификатор кассира");
        errors.put(1024, "ошибка сериализации");
        errors.put(1025, "Класс не найден");
        errors.put(1026, "Операция не поддерживается");

        /** коды ошибки фс   */
        errorsFp.put("0000", "Без ошибок");
        // Different keys may hold identical text: "000A" and "010B" map to the same message, so
        // the message alone cannot tell which device code was reported.
        errorsFp.put("0001", "Неопределенная ошибка оборудования");

        errorsFp.put("0101", "Ошибка принтера");
        errorsFp.put("0201", "Ошибка RAM");
        errorsFp.put("0301", "Ошибка Контрольная сумма памяти программ");
        errorsFp.put("0401", "Ошибка flash памяти");
        errorsFp.put("0501", "Ошибка Дисплея");
        errorsFp.put("0601", "Ошибка часов, необходимо скорректировать время");
        errorsFp.put("0701", "Ошибка возникла вследствие понижения питания");
        errorsFp.put("0801", "SIM: отказ оборудования");
        errorsFp.put("0901", "MMC: отказ оборудования");

        errorsFp.put("0002", "Нет такой команды с таким кодом");

        errorsFp.put("0102", "Данная функция не поддерживается");


        errorsFp.put("0202", "В сообщении нет данных");
        errorsFp.put("0302", "Переполнение буфера приемника/передатчика");

        errorsFp.put("0103", "Формат поля 1 неверен");
        errorsFp.put("0203", "Формат поля 2 неверен");
        errorsFp.put("0303", "Формат поля 3 неверен");
        errorsFp.put("0403", "Формат поля 4 неверен");
        errorsFp.put("0503", "Формат поля 5 неверен");
        errorsFp.put("0603", "Формат поля 6 неверен");
        errorsFp.put("0703", "Формат поля 7 неверен");
        errorsFp.put("0803", "Формат поля 8 неверен");
        errorsFp.put("0903", "Формат поля 9 неверен");


        errorsFp.put("0104", "Значение поля 1 неверно");
        errorsFp.put("0204", "Значение поля 2 неверно");
        errorsFp.put("0304", "Значение поля 3 неверно");
        errorsFp.put("0404", "Значение поля 4 неверно");
        errorsFp.put("0504", "Значение поля 5 неверно");
        errorsFp.put("0604", "Значение поля 6 неверно");
        errorsFp.put("0704", "Значение поля 7 неверно");

        errorsFp.put("0005", "Нет свободного места для записи в ФП");

        errorsFp.put("0105", "Ошибка записи в ФП");
        errorsFp.put("0205", "Заводской номер не установлен");
        errorsFp.put("0305", "Дата последней записи меньше чем та, что пытаемся установить");
        errorsFp.put("0405", "Нельзя выходить за пределы суток");
        errorsFp.put("0505", "Ошибка фискальной памяти");
        errorsFp.put("0605", "Фискальная память исчерпана");
        errorsFp.put("0705", "Данная команда выполняется только в фискальном режиме");
        errorsFp.put("0805", "дата и время не были установлены с момента последнего аварийного обнуления ОЗУ");
        errorsFp.put("0905", "С начала смены прошло более 24х часов");
        // The keys from here on contain letters; a device code that arrives in lowercase finds no
        // entry and is printed unchanged after the colon.
        errorsFp.put("0A05", "Необходимо скорректировать время");
        errorsFp.put("0B05", "Ошибка в формате таблицы");
        errorsFp.put("0C05", "Ошибка в формате даты");
        errorsFp.put("0D05", "Ошибка в формате времени");
        errorsFp.put("0E05", "Время что пытаемся установить меньше текущего");
        errorsFp.put("0F05", "Есть не отправленные эквайру документы в течение 72 часов или более");

        errorsFp.put("0006", "Неверный пароль доступа");

        errorsFp.put("0007", "Неверный режим аппарата (перемычка)");

        errorsFp.put("0107", "В данном состоянии смены невыполнима");
        errorsFp.put("0207", "Необходимо выгрузить контрольную ленту (бумажную/подписанную)");

        errorsFp.put("0307", "Аппарат находится в автономном режиме");
        errorsFp.put("0407", "Смена закрыта но необнулена");
        errorsFp.put("0507", "Персонализация не выполнена");
        errorsFp.put("0607", "Не все данные переданы эквайру перед сменой налоговых номеров");
        errorsFp.put("0707", "Версия не активирована");
        errorsFp.put("0907", "Неверный ключ активации версии");
        errorsFp.put("0A07", "Удаленный сервис не активирован");

        errorsFp.put("0008", "Переполнение математики");
        errorsFp.put("0009", "Не очищено");
        errorsFp.put("0109", "Чтение/запись по неинициализированному указателю");
        errorsFp.put("0209", "Адрес/параметр за пределами зоны");
        errorsFp.put("0309", "Выделен недостаточный буфер");
        errorsFp.put("0409", "Ошибка данных");
        errorsFp.put("000A", "Недостаточно свободного места для выполнения команды");
        errorsFp.put("010A", "Длина записи больше максимума (>255)");
        errorsFp.put("020A", "Артикул/Кассир/.. с данным кодом не найден");
        errorsFp.put("030A", "Индекс за пределами базы");
        errorsFp.put("040A", "Артикул с данным кодом существует");
        errorsFp.put("050A", "Налог запрещен");
        errorsFp.put("060A", "Продаж по налоговой группе не было");
        errorsFp.put("070A", "Использование такого типа налога запрещено");

        errorsFp.put("000B", "Неверное состояние документа");
        errorsFp.put("010B", "Недостаточно свободного места для выполнения команды");
        errorsFp.put("020B", "Неизвестный тип записи продажи");
        errorsFp.put("030B", "Аннуляция: не может начинаться с данной операции");
        errorsFp.put("040B", "Аннуляция: данная операция в чеке не найдена");
        errorsFp.put("050B", "Аннуляция: последовательность неполная");
        errorsFp.put("060B", "Аннулировать нечего");
        errorsFp.put("070B", "Копия заданных чеков недоступна");
        errorsFp.put("080B", "Недостаточно наличности для выполнения операции");
        errorsFp.put("090B", "Данный вид оплаты в этом чеке запрещен");
        errorsFp.put("0A0B", "Сдача с данного вида оплаты запрещена");
        errorsFp.put("0B0B", "Значение скидки вышло за пределы");
        errorsFp.put("0C0B", "Переполнение итога по чеку");
        errorsFp.put("0D0B", "Переполнение по оплатам");
        errorsFp.put("0E0B", "Вышли за пределы буфера");
        errorsFp.put("0F0B", "Продажа: ошибка в количестве");
        errorsFp.put("100B", "Продажа: ошибка в цене");
        errorsFp.put("110B", "Аннуляция: удаляемая последовательность заблокирована");
        errorsFp.put("120B", "Продажа: достигнуто максимальное количество позиций в чеке (комментарии считаются как позиции)");

        errorsFp.put("00C0", "TMPBuff: Не соответствует заголовок");
        errorsFp.put("01C0", "TMPBuff: данные не совпали с ранее сохраненными");
        errorsFp.put("02C0", "TMPBuff: за пределами буфера");

        errorsFp.put("00D0", "SIM: неправильный порядок вычисления хэша");
        errorsFp.put("01D0", "SIM: подпись не совпадает");
        errorsFp.put("02D0", "SIM: текущий открытый ключ не соответствует сохраненному в ФП");
        errorsFp.put("03D0", "SIM: Ошибка закрытого ключа");
        errorsFp.put("04D0", "SIM: ID_DEV не установлен");
        errorsFp.put("05D0", "SIM: Неверное состояние карты");
        errorsFp.put("06D0", "SIM: Ошибка подписывания");
        errorsFp.put("07D0", "SIM: Ошибка формата XML");
        errorsFp.put("08D0", "SIM: Ошибка версии ключа");
        errorsFp.put("09D0", "SIM: Документ уничтожен");
        errorsFp.put("0AD0", "SIM: Документ изменен");
        errorsFp.put("0BD0", "SIM: Неверный размер документа");
        errorsFp.put("0CD0", "SIM: Копия документа временно не доступна. Идет передача данных.");

        errorsFp.put("00D1", "MMC: карточку необходимо форматировать");
        errorsFp.put("01D1", "MMC:Недостаточно свободного места для выполнения команды");
        errorsFp.put("02D1", "MMC: Ошибка создания файла, файл с таким именем уже существует");
        errorsFp.put("03D1", "MMC: Ошибка чтения файла, запрошенный размер на чтение больше фактического размера файла");
        errorsFp.put("04D1", "MMC: Попытка произвести операции с открытым файлом");
        errorsFp.put("05D1", "MMC: ошибка открытия файла - не найден файл или директорию");
        // These two values are kept as identifiers rather than sentences and are printed verbatim
        // after the prefix.
        errorsFp.put("06D1", "MMC: AccessMode");
        errorsFp.put("07D1", "MMC: rErrSD_PathLength");
        errorsFp.put("08D1", "MMC: Ошибка открытия/создания файла");
        errorsFp.put("09D1", "MMC: Ошибка записи файла");

        errorsFp.put("00F0", "ФСтрока: Параметры");
        errorsFp.put("01F0", "ФСтрока: Тип данных");
        errorsFp.put("02F0", "ФСтрока: Выбор шрифта");
        errorsFp.put("03F0", "ФСтрока: Выравнивание");
        errorsFp.put("04F0", "ФСтрока: Позиции в строке");

        // This group and the ones that follow share the "F0" ending with the "ФСтрока" entries
        // above, yet each key is still a separate exact-match string with no grouping in
        // getMessage.
        errorsFp.put("05F0", "DBF: Формат файла неверен");
        errorsFp.put("06F0", "DBF: Количество полей больше максимального");
        errorsFp.put("07F0", "DBF: Обращение к несуществующей записи");
        errorsFp.put("08F0", "DBF: Недопустимый тип поля");
        errorsFp.put("09F0", "DBF: Неверное значение в поле");
        errorsFp.put("0AF0", "DBF: Значение для поиска не задано");
        errorsFp.put("0BF0", "DBF: do not open");

        errorsFp.put("00F1", "Строка ввода: Величина за пределами");
        errorsFp.put("01F1", "Строка ввода: Нельзя изменять");

        // Last entry; once the initializer ends, errorsFp changes only if code outside this class
        // modifies the public map.
        errorsFp.put("02F1", "Отменено пользователем");

    }

}
