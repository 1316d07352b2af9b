package ru.zenrenix.www.script;

import java.util.ArrayList;

import ru.zenrenix.www.interfaces.IExtReadWriterVM;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * Загружает скомпилированный скрипт (тариф, смену тарифов, правило проигрывания звука)
 * в {@link ScriptVM} и запускает его процедуры по имени.
 * <p>
 * Формат скомпилированного скрипта (все целые - int32, младший байт первым, как у ScriptVM):
 * <pre>
 *   int32  codeLength             длина кода в байтах
 *   byte[] code                   код ScriptVM (setProgrm); адреса в нём - смещения от начала кода
 *   int32  stringCount            число строк в таблице строк (setStrings)
 *   stringCount раз:
 *     int32  length               длина строки в байтах
 *     byte[] text                 строка в кодировке сервера (ServerSettings.getCharsetName())
 *   int32  procCount              число процедур (setProcTable)
 *   procCount раз:
 *     int32  nameLength           длина имени в байтах
 *     byte[] name                 имя процедуры ("InitCalc", "StepCalc", ...), без учёта регистра
 *     int32  address              адрес начала процедуры в коде
 *   int32  stackLength            число слов начального стека (setStack)
 *   stackLength раз int32         начальное содержимое стека (может быть 0 слов)
 * </pre>
 * Строка с индексом 0 зарезервирована: ScriptVM всегда читает её как пустую, поэтому первой
 * в таблице пишут пустую строку. Операнды команд (ENTER, LEAVE, PUSH) - int32 сразу за кодом команды,
 * за последним операндом в коде должен быть ещё хотя бы один байт. Числа с плавающей точкой
 * лежат в стеке как биты float (Float.floatToIntBits), строки - как индексы таблицы строк.
 * <p>
 * Запуск процедуры ({@link #runVM(String)}): перед каждым запуском ScriptVM сбрасывается, получает
 * заново начальный стек и таблицу строк из скрипта (строки, созданные при прошлом запуске, не
 * накапливаются), кладёт в стек 0 (место результата) и переходит на адрес процедуры;
 * выполнение идёт до команды STOP, поэтому процедура, вызываемая по имени, заканчивается STOP.
 * Подпрограммы вызывают так: PUSH адрес; CALL - и возвращаются командой RET.
 * Между запусками скрипт хранит своё состояние через внешние значения (RDI/RDF/RDS и WRI/WRF/WRS
 * с парой строк "раздел", "ключ", см. IExtReadWriterVM) и в списках {@link VMListRepository}.
 */
public class ScriptManager {

    private ScriptVM vm;
    private byte[] code;
    private ArrayList<String> strings;
    private ArrayList<ScriptVM.Proc> procTable;
    private int[] stack;

    public ScriptManager() {
        vm = new ScriptVM();
        vm.initVMList();
        clearInfo(false);
    }

    /**
     * Выгрузить скрипт
     *
     * @param initListRepository - true: дать машине новое пустое хранилище списков
     */
    public void clearInfo(boolean initListRepository) {
        code = null;
        strings = new ArrayList<>();
        procTable = new ArrayList<>();
        stack = new int[0];

        if (initListRepository)
            vm.initVMList();
    }

    /**
     * Загрузить скомпилированный скрипт (формат - в описании класса)
     *
     * @param exec        - скрипт
     * @param charsetName - кодировка строк скрипта
     */
    public void loadScript(byte[] exec, String charsetName) {
        clearInfo(false);

        if (exec == null)
            return;

        try {
            int offset = 0;

            int codeLength = readInt(exec, offset);
            offset += 4;
            checkSize(exec, offset, codeLength);
            byte[] newCode = new byte[codeLength];
            System.arraycopy(exec, offset, newCode, 0, codeLength);
            offset += codeLength;

            int stringCount = readInt(exec, offset);
            offset += 4;
            ArrayList<String> newStrings = new ArrayList<>();
            for (int i = 0; i < stringCount; i++) {
                int length = readInt(exec, offset);
                offset += 4;
                checkSize(exec, offset, length);
                newStrings.add(Utils.ByteaToString(exec, offset, length, charsetName));
                offset += length;
            }

            int procCount = readInt(exec, offset);
            offset += 4;
            ArrayList<ScriptVM.Proc> newProcTable = new ArrayList<>();
            for (int i = 0; i < procCount; i++) {
                int length = readInt(exec, offset);
                offset += 4;
                checkSize(exec, offset, length);
                ScriptVM.Proc proc = new ScriptVM.Proc();
                proc.name = Utils.ByteaToString(exec, offset, length, charsetName);
                offset += length;
                proc.addr = readInt(exec, offset);
                offset += 4;
                newProcTable.add(proc);
            }

            int stackLength = readInt(exec, offset);
            offset += 4;
            if (stackLength < 0 || stackLength > (exec.length - offset) / 4)
                throw new IllegalArgumentException("script stack out of data: " + stackLength);
            int[] newStack = new int[stackLength];
            for (int i = 0; i < stackLength; i++) {
                newStack[i] = Utils.ByteaToInt(exec, offset);
                offset += 4;
            }

            code = newCode;
            strings = newStrings;
            procTable = newProcTable;
            stack = newStack;

            vm.setProgrm(code);
            vm.setProcTable(procTable);
        } catch (Exception e) {
            Logger.error(e);
            clearInfo(false);
        }
    }

    public void setExtReadWriter(IExtReadWriterVM extReadWriter) {
        vm.SetExtReadWriter(extReadWriter);
    }

    public void setListRepository(VMListRepository listRepository) {
        vm.setListRepository(listRepository);
    }

    /**
     * Выполнить процедуру скрипта
     *
     * @param procName - имя процедуры
     * @return true - процедура найдена и выполнена, false - скрипт не загружен или нет такой процедуры
     */
    public boolean runVM(String procName) {
        if (code == null)
            return false;

        try {
            vm.reset();
            vm.setStack(stack);
            vm.setStrings(strings);

            return vm.run(procName);
        } catch (Exception e) {
            Logger.error(e);

            return false;
        }
    }

    private static int readInt(byte[] data, int offset) {
        checkSize(data, offset, 4);

        return Utils.ByteaToInt(data, offset);
    }

    private static void checkSize(byte[] data, int offset, int length) {
        if (length < 0 || offset < 0 || offset > data.length - length)
            throw new IllegalArgumentException("script data too short: offset " + offset + ", length " + length);
    }
}
