/*
 * Runs a compiled script as a byte-coded program on a growable int stack. run looks up a procedure
 * by name in procTable, pushes a zero slot and points pc at the procedure's start address. It then
 * calls processCmd repeatedly until stop is set, either by CMD_STOP or by error. Each opcode pops
 * its operands, right-hand operand first, and pushes its result. Floats live on the stack as raw
 * int bits, strings as indices into the strings table, and lists as keys handed out by listRep.
 * Program, stack, strings and procTable must be set and reset called before run, and the RD/WR and
 * list opcodes also need extReadWriter and listRep.
 */
package ru.zenrenix.www.script;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.IExtReadWriterVM;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * All machine state lives in instance fields and is not synchronized, so one instance runs one
 * script at a time.
 */
class ScriptVM {

    /**
     * Each opcode is one byte. Only CMD_PUSH, CMD_ENTER and CMD_LEAVE are followed by a 4-byte
     * operand in the program; every other opcode takes its operands from the stack.
     */
    private static final byte CMD_STOP = 0x00;
    private static final byte CMD_PUSH_BP = 0x01;
    private static final byte CMD_POP_BP = 0x02;
    private static final byte CMD_MOV_BP_SP = 0x03;
    private static final byte CMD_ADD = 0x04;
    private static final byte CMD_ADDF = 0x05;
    private static final byte CMD_SUB = 0x06;
    private static final byte CMD_SUBF = 0x07;
    private static final byte CMD_MUL = 0x08;
    private static final byte CMD_MULF = 0x09;
    private static final byte CMD_DIV = 0x0A;
    private static final byte CMD_DIVF = 0x0B;
    private static final byte CMD_MOD = 0x0C;
    private static final byte CMD_GOTO = 0x0D;
    private static final byte CMD_GOTOZ = 0x0E;
    private static final byte CMD_ENTER = 0x0F;
    private static final byte CMD_LEAVE = 0x10;
    private static final byte CMD_LSAVE = 0x11;
    private static final byte CMD_LLOAD = 0x12;
    private static final byte CMD_PUSH = 0x13;
    private static final byte CMD_INT2FLOAT = 0x14;
    private static final byte CMD_GSAVE = 0x15;
    private static final byte CMD_GLOAD = 0x16;
    private static final byte CMD_EQ = 0x17;
    private static final byte CMD_NE = 0x18;
    private static final byte CMD_LE = 0x19;
    private static final byte CMD_LEF = 0x1A;
    private static final byte CMD_LT = 0x1B;
    private static final byte CMD_LTF = 0x1C;
    private static final byte CMD_GE = 0x1D;
    private static final byte CMD_GEF = 0x1E;
    private static final byte CMD_GT = 0x1F;
    private static final byte CMD_GTF = 0x20;
    private static final byte CMD_AND = 0x21;
    private static final byte CMD_OR = 0x22;
    private static final byte CMD_BNOT = 0x23;
    private static final byte CMD_NOT = 0x24;
    private static final byte CMD_NEG = 0x25;
    private static final byte CMD_NEGF = 0x26;
    private static final byte CMD_ADDS = 0x27;
    private static final byte CMD_EQS = 0x28;
    private static final byte CMD_NES = 0x29;
    private static final byte CMD_LES = 0x2A;
    private static final byte CMD_LTS = 0x2B;
    private static final byte CMD_GES = 0x2C;
    private static final byte CMD_GTS = 0x2D;
    private static final byte CMD_CALL = 0x2E;
    private static final byte CMD_RET = 0x2F;
    private static final byte CMD_INT2STR = 0x30;
    private static final byte CMD_FLOAT2STR = 0x31;
    private static final byte CMD_TRUNC = 0x32;
    private static final byte CMD_RDI = 0x33;
    private static final byte CMD_RDF = 0x34;
    private static final byte CMD_RDS = 0x35;
    private static final byte CMD_WRI = 0x36;
    private static final byte CMD_WRF = 0x37;
    private static final byte CMD_WRS = 0x38;
    private static final byte CMD_DUP = 0x39;
    private static final byte CMD_STRLEN = 0x3A;
    private static final byte CMD_EXTR_TIME = 0x3B;
    private static final byte CMD_EXTR_DATE = 0x3C;
    private static final byte CMD_STRCOPY = 0x3D;
    private static final byte CMD_ORD = 0x3E;
    private static final byte CMD_CHR = 0x3F;
    private static final byte CMD_CNVRT_CHR_TO_ENC = 0x40;
    private static final byte CMD_BLD_DATE = 0x41;
    private static final byte CMD_SEGMENT_LENGTH = 0x42;
    private static final byte CMD_ADD_LST = 0x43;
    private static final byte CMD_ADD_LST_ITM = 0x44;
    private static final byte CMD_DEL_LST_ITM = 0x45;
    private static final byte CMD_GET_LST_ITM_CNT = 0x46;
    private static final byte CMD_SET_LST_ITM_CNT = 0x47;
    private static final byte CMD_SET_LST_ITM_STR = 0x48;
    private static final byte CMD_SET_LST_ITM_INT = 0x49;
    private static final byte CMD_SET_LST_ITM_FLT = 0x4A;
    private static final byte CMD_SET_LST_ITM_BOOL = 0x4B;
    private static final byte CMD_GET_LST_ITM_STR = 0x4C;
    private static final byte CMD_GET_LST_ITM_INT = 0x4D;
    private static final byte CMD_GET_LST_ITM_FLT = 0x4E;
    private static final byte CMD_GET_LST_ITM_BOOL = 0x4F;
    private static final byte CMD_GET_STR = 0x50;
    private static final byte CMD_GET_INT = 0x51;
    private static final byte CMD_GET_FLT = 0x52;
    private static final byte CMD_GET_BOOL = 0x53;
    private static final byte CMD_INIT_PARAMS = 0x54;
    
    /**
     * Hard cap on the stack array length; growing past it raises the stack overflow error instead
     * of allocating.
     */
    private final int MAX_STACK_SIZE = 65536; // max number of stack elements
    /**
     * The stack array length is always rounded up to a multiple of this, e.g. sp 1500 gives
     * (1500/1024+1)*1024 = 2048 slots.
     */
    private final int STACK_STEP = 1024; // stack growth step
    
    /**
     * Set by CMD_STOP or by error; the loop in run checks it after every opcode and reset clears
     * it.
     */
    private boolean stop; // flag of stop execute program
    private byte[] progrm; // programm code
    private int[] stack; // stack
    /**
     * sp indexes the top element and is -1 when empty; bp is the frame base added to offsets by
     * LSAVE/LLOAD; pc is the byte index of the opcode to execute next.
     */
    private int sp, bp, pc; // stack, base stack, program pointers
    /**
     * The stack only holds indices into this list; getString reads index 0 as "", and addString
     * only appends, so the list grows with every string result produced during a run.
     */
    private ArrayList<String> strings;
    /**
     * Searched by run with a case-insensitive name match; the first matching entry wins.
     */
    private ArrayList<Proc> procTable;
    /**
     * Callback used by the RD* and WR* opcodes; it is called without a null check, so it must be
     * set before a script uses those opcodes.
     */
    private IExtReadWriterVM extReadWriter;
    /**
     * Backs every list and parameter opcode; provided either by setListRepository or freshly by
     * initVMList.
     */
    private VMListRepository listRep;

    void setProgrm(byte[] data) {
        progrm = data;
    }
    
    void setStack(int[] data) {
        // Copies the image, so running the script never alters the caller's array; its length
        // becomes the starting capacity, and later growth replaces the array.
        stack = new int[data.length];
        
        System.arraycopy(data, 0, stack, 0, data.length);
    }
    
    void setStrings(ArrayList<String> data) {
        // Copies the entries so strings appended during a run do not grow the caller's list.
        strings = new ArrayList<>();

        for (int i = 0; i < data.size(); i++)
            strings.add(data.get(i));
    }
    
    void setProcTable(ArrayList<Proc> data) {
        // Kept by reference, unlike the stack and the strings.
        procTable  = data;
    }
    
    void SetExtReadWriter(IExtReadWriterVM ext) {
        extReadWriter = ext;
    }

    void setListRepository(VMListRepository listRepository) {
        this.listRep = listRepository;
    }

    /**
     * Resets only the registers and the stop flag; stack contents and strings added by an earlier
     * run stay unless setStack and setStrings are called again.
     */
    void reset() {
        stop = false;
        pc = 0;
        sp = -1;
        bp = 0;
    }

    void initVMList() {
        // Replaces any repository given through setListRepository with an empty one.
        listRep = new VMListRepository();
    }
    
    // Process function by procedure name and run script
    public boolean run(String name) {
        for (int i = 0; i < procTable.size(); i++) {
            if (procTable.get(i).name.equalsIgnoreCase(name)) {
                // The zero slot is pushed before pc moves, so it sits below everything the
                // procedure pushes.
                pushStack(0); // result value
                pc = procTable.get(i).addr; // procedure start address
                
                // There is no instruction count limit; only a stop flag ends the loop.
                while (!stop)
                    processCmd(); // main loop

                // true only says the procedure was found; a run that ended through error also
                // returns true.
                return true;
            }
        }
        
        return false; // procedure not find
    }

    /**
     * Sets stop first so run's loop ends once the current processCmd returns; the rest of that
     * opcode still executes with the 0 values popStack and readInStack return after an error.
     */
    private void error(String errMsg) {
        stop = true;
    
        Core.showToast(errMsg);
        Logger.error(errMsg);
    }
    
    /**
     * Reads a 32-bit operand least significant byte first and advances pc by 4, leaving it at the
     * next opcode; e.g. bytes 0x10 0x27 0x00 0x00 give 16 + 39*256 = 10000.
     */
    private int readIntParam() {
        int result;

        // Out of range is reported through error and yields 0 with pc left unchanged.
        if (pc < 0 || pc >= progrm.length || pc+4 >= progrm.length) {
            error(Core.getString(R.string.err_moving_beyond_exec));

            return 0;
        }
        
        // LSB with low addr
        result = (int)(progrm[pc++]&0x000000FF);
        result |= ((int)(progrm[pc++])<<8)&0x0000FF00;
        result |= ((int)(progrm[pc++])<<16)&0x00FF0000;
        result |= ((int)(progrm[pc++])<<24)&0xFF000000;
        
        return result;
    }
    
    // Increment stack pointer by number of local vars
    private void incStack(int val) {
        // sp moves first; the new slots sp-val+1..sp are then zeroed, so locals start at 0 even
        // where an earlier frame left values.
        sp += val;
        
        if (sp < stack.length) {
            // Fill new variables
            for (int i = sp-val+1; i <= sp; i++)
                stack[i] = 0;
            
            return;
        }
        
        // (Growing dependent of STACK_STEP)
        int newStackSize = (sp/STACK_STEP+1) * STACK_STEP;
        
        if (newStackSize <= MAX_STACK_SIZE) { // require realloc array
            int[] newArray = new int[newStackSize];
            // Only the old length is copied; the new tail is zero by Java array initialization and
            // the loop below zeroes the new slots again.
            System.arraycopy(stack, 0, newArray, 0, stack.length);

            stack = newArray;
            
            // Fill new variables
            for (int i = sp-val+1; i <= sp; i++)
                stack[i] = 0;
        } else {
            error(Core.getString(R.string.err_stack_overflow));
        }
    }
    
    private void decStack(int val) {
        // Dropping to -1 means an empty stack and is allowed; anything lower is reported.
        sp -= val;
        
        if (sp < -1)
            error(Core.getString(R.string.err_stack_devastation));
    }
    
    /**
     * The bound is the array length, not sp, so writes into allocated slots above the top are
     * accepted.
     */
    private void writeInStack(int addr, int val) {
        if (addr >= 0 && addr < stack.length) {
            stack[addr] = val;
        } else {
            error(Core.getString(R.string.err_stack_not_include_adress));
        }
    }
    
    /**
     * Same bound as writeInStack; an out-of-range address reports an error and yields 0.
     */
    private int readInStack(int addr) {
        if (addr >= 0 && addr < stack.length) {
            return stack[addr];
        } else {
            error(Core.getString(R.string.err_stack_not_include_adress));
            
            return 0;
        }
    }
    
    /**
     * Returns the new index; equal strings still get separate entries.
     */
    private int addString(String str) {
        // First element strings table all time be empty
        strings.add(str);
        
        return strings.size()-1;
    }
    
    /**
     * Maps a stack value to text: index 0 and null entries read as "", while negative or too-large
     * indices report an error and also give "".
     */
    private String getString(int addr) {
        if (addr == 0) // return string with addr 0, might be contains NULL-value
            return "";
        
        if (addr > 0 && addr < strings.size())
            return (strings.get(addr) != null ? strings.get(addr) : "");

        error(Core.getString(R.string.err_line_not_find));
        
        return "";
    }
    
    /**
     * Executes exactly one opcode at pc. Most cases advance pc by 1; jumps, calls and returns
     * assign pc instead, and operand opcodes move it 4 further through readIntParam.
     */
    private void processCmd() {
        if (pc < 0 || pc >= progrm.length) {
            error(Core.getString(R.string.err_moving_beyond_exec));

            return;
        }
        
        // The switch uses the signed byte, which matches the constants because all of them are at
        // most 0x54.
        switch (progrm[pc]) { // current opcode
            case CMD_STOP: // stop execute
                stop = true;

                break;
            case CMD_PUSH_BP: // SAVE_STATE_CALL_PROCCEDURE
                // Saves the caller's frame base on the stack; CMD_POP_BP later pops it back into
                // bp.
                pushStack(bp);
                pc++;
                
                break;
            case CMD_POP_BP: // RESTORE_STATE_CALL_PROCEDURE
                bp = popStack();
                pc++;
                
                break;
            case CMD_MOV_BP_SP: // MOVE_TO_NEW_BP
                // After this, LLOAD offset 0 addresses the slot that was on top; a following
                // CMD_ENTER n zeroes offsets 1..n as locals.
                bp = sp;
                pc++;
                
                break;
            case CMD_ADD: {
                // The top is the right-hand operand, so pushing 7 then 3 gives 10 here and 4 for
                // CMD_SUB.
                int param = popStack();
                
                pushStack(popStack()+param);
                pc++;
                
                break;
            }
            case CMD_ADDF: {
                // Float operands are decoded from their int bit patterns and the result is encoded
                // back the same way.
                float param = Float.intBitsToFloat(popStack());
                int value = Float.floatToIntBits(Float.intBitsToFloat(popStack())+param);
                
                pushStack(value);
                pc++;
                
                break;
            }
            case CMD_SUB: {
                int param = popStack();
                
                pushStack(popStack()-param);
                pc++;
                
                break;
            }
            case CMD_SUBF: {
                float param = Float.intBitsToFloat(popStack());
                int value = Float.floatToIntBits(Float.intBitsToFloat(popStack())-param);
                
                pushStack(value);
                pc++;
                
                break;
            }
            case CMD_MUL: {
                // Overflow wraps as Java int arithmetic does.
                int param = popStack();
                
                pushStack(popStack()*param);
                pc++;
                
                break;
            }
            case CMD_MULF: {
                float param = Float.intBitsToFloat(popStack());
                int value = Float.floatToIntBits(Float.intBitsToFloat(popStack())*param);
                
                pushStack(value);
                pc++;
                
                break;
            }
            case CMD_DIV: {
                int param = popStack();
                int value = popStack();

                // On zero nothing is pushed, but pc still moves on; the stop flag set by error
                // ends the run. Division truncates toward zero, e.g. -7/2 gives -3.
                if (param == 0) {
                    error(Core.getString(R.string.err_zero_division));
                } else {
                    pushStack(value/param);
                }
                pc++;
                
                break;
            }
            case CMD_DIVF: {
                float param = Float.intBitsToFloat(popStack());
                float value = Float.intBitsToFloat(popStack());

                // -0.0f also compares equal to 0, so it is rejected too.
                if (param == 0) {
                    error(Core.getString(R.string.err_zero_division));
                } else {
                    pushStack(Float.floatToIntBits(value/param));
                }
                pc++;
                
                break;
            }
            case CMD_MOD: {
                int param = popStack();
                int value = popStack();

                if (param == 0) {
                    // The remainder takes the sign of the dividend, e.g. -7 % 2 gives -1.
                    error(Core.getString(R.string.err_zero_division));
                } else {
                    pushStack(value%param);
                }
                pc++;
                
                break;
            }
            case CMD_GOTO:
                // The target is an absolute byte address taken from the stack, not an offset from
                // pc.
                pc = popStack();
                
                break;
            case CMD_GOTOZ: { // переход, если флаг = 0, иначе к следующей команде
                // The target is on top and the condition below it, so a script pushes the
                // condition first; any nonzero condition falls through.
                int newPc = popStack();

                if (popStack() == 0)
                    pc = newPc;
                else
                    pc++;

                break;
            }
            case CMD_ENTER:
                // pc is moved past the opcode first so readIntParam starts at the operand.
                pc++;
                incStack(readIntParam());
                
                break;
            case CMD_LEAVE:
                pc++;
                decStack(readIntParam());
                
                break;
            case CMD_LSAVE: {
                // The value is on top and the frame offset below it; the slot written is bp +
                // offset.
                int value = popStack(),
                        addr = popStack() + bp;

                writeInStack(addr, value);
                pc++;

                break;
            }
            case CMD_LLOAD: {
                int addr = popStack()+bp;

                pushStack(readInStack(addr));
                pc++;
                
                break;
            }
            case CMD_PUSH:
                pc++;
                // The operand comes from the program bytes, not the stack, and is pushed as is.
                pushStack(readIntParam());
                
                break;
            case CMD_INT2FLOAT:
                // The popped int widens to float before encoding, e.g. 3 becomes 3.0f; ints above
                // 2^24 in magnitude can lose precision.
                pushStack(Float.floatToIntBits(popStack()));
                pc++;
                
                break;
            case CMD_GSAVE: {
                // Unlike LSAVE, the address is absolute and bp is not added.
                int value = popStack();

                writeInStack(popStack(), value); // global saving to stack
                pc++;

                break;
            }
            case CMD_GLOAD:
                pushStack(readInStack(popStack())); // global loading from stack
                pc++;
                
                break;
            case CMD_EQ: {
                // Comparisons push 1 for true and 0 for false; the left operand is the deeper
                // stack value.
                int param = popStack();
                
                if (popStack() == param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_NE: {
                int param = popStack();
                
                if (popStack() != param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_LE: {
                int param = popStack();
                
                if (popStack() <= param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_LEF: {
                float param = Float.intBitsToFloat(popStack());
                
                if (Float.intBitsToFloat(popStack()) <= param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_LT: {
                int param = popStack();
                
                if (popStack() < param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_LTF: {
                float param = Float.intBitsToFloat(popStack());

                if (Float.intBitsToFloat(popStack()) < param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_GE: {
                int param = popStack();
                
                if (popStack() >= param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_GEF: {
                float param = Float.intBitsToFloat(popStack());
                
                if (Float.intBitsToFloat(popStack()) >= param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_GT: {
                int param = popStack();
                
                if (popStack() > param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_GTF: {
                float param = Float.intBitsToFloat(popStack());
                
                if (Float.intBitsToFloat(popStack()) > param)
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
                
                break;
            }
            case CMD_AND:
                // Bitwise on the full ints, and both operands are always popped; on 0/1 flags this
                // acts as a logical and.
                pushStack(popStack() & popStack());
                pc++;
                
                break;
            case CMD_OR:
                pushStack(popStack() | popStack());
                pc++;
                
                break;
            case CMD_BNOT:
                // Logical not: 0 becomes 1 and any other value 0, whereas CMD_NOT is bitwise, e.g.
                // ~1 is -2.
                if (popStack() == 0)
                    pushStack(1);
                else 
                    pushStack(0);
                
                pc++;
                
                break;
            case CMD_NOT:
                pushStack(~popStack());
                pc++;
                
                break;
            case CMD_NEG:
                // Integer.MIN_VALUE negates to itself, as Java int arithmetic does.
                pushStack(-popStack());
                pc++;
                
                break;
            case CMD_NEGF:
                pushStack(Float.floatToIntBits(-Float.intBitsToFloat(popStack())));
                pc++;
                
                break;
            case CMD_ADDS: {
                int param = popStack();
                int value = popStack();

                // The concatenation is stored as a new table entry, and its index is pushed.
                pushStack(addString(getString(value) + getString(param)));
                pc++;

                break;
            }
            case CMD_EQS: {
                int param = popStack();
                int value = popStack();

                // Compares the text, not the indices, so two entries with equal contents are
                // equal.
                if (getString(value).equals(getString(param)))
                    pushStack(1);
                else
                    pushStack(0);

                pc++;
            
                break;
            }
            case CMD_NES: {
                int param = popStack();
                int value = popStack();
                
                if (!getString(value).equals(getString(param)))
                    pushStack(1);
                else
                    pushStack(0);
                
                pc++;
            
                break;
            }
            case CMD_LES: {
                int param = popStack();
                int value = popStack();

                // compareTo orders strings by UTF-16 char values and is case sensitive, e.g. "B"
                // sorts before "a".
                if            (getString(value).compareTo(getString(param))<=0)
                    pushStack(1);
                else
                    pushStack(0);

                pc++;
            
                break;
            }
            case CMD_LTS: {
                int param = popStack();
                int value = popStack();

                if (getString(value).compareTo(getString(param))<0)
                    pushStack(1);
                else
                    pushStack(0);

                pc++;
            
                break;
            }
            case CMD_GES: {
                int param = popStack();
                int value = popStack();

                if (getString(value).compareTo(getString(param))>=0)
                    pushStack(1);
                else
                    pushStack(0);

                pc++;
            
                break;
            }
            case CMD_GTS: {
                int param = popStack();
                int value = popStack();

                if (getString(value).compareTo(getString(param))>0)
                    pushStack(1);
                else
                    pushStack(0);

                pc++;
            
                break;
            }
            case CMD_CALL: {
                // The target is popped before the return address pc+1 is pushed, so the return
                // address is on top when the callee starts.
                int addrFunc = popStack();
                
                pushStack(pc+1); // Save current PC for return address
                pc = addrFunc;
                
                break;
            }
            case CMD_RET:
                // Pops whatever is on top as the return address, so the callee must have restored
                // that layout.
                pc = popStack();
                
                break;
            case CMD_INT2STR: {
                int intParam = popStack();
                
                pushStack(addString(Integer.toString(intParam)));
                pc++;
                
                break;
            }
            case CMD_FLOAT2STR: {
                // Precision is on top and the float below it. A precision of 0..10 uses fixed
                // decimals with an English locale, giving a dot separator, e.g. 3.14159f with 2
                // gives "3.14"; any other precision goes through Utils.convertFloatToString.
                int precision = popStack();
                float floatParam = Float.intBitsToFloat(popStack());

                if (precision >= 0 && precision <= 10) {
                    String format = "%." + precision + "f";
                    pushStack(addString(String.format(Locale.ENGLISH, format, floatParam)));
                } else {
                    pushStack(addString(Utils.convertFloatToString(floatParam)));
                }

                pc++;
                
                break;
            }
            case CMD_TRUNC: { // обрезаем float как к целому
                int param = popStack();
                
                // The float-to-int cast truncates toward zero, e.g. -2.7 gives -2; NaN gives 0 and
                // out-of-range values clamp to the int limits.
                pushStack((int)Float.intBitsToFloat(param));
                pc++;
                
                break;
            }
            case CMD_RDI: {
                // The key is on top and the other argument below it; both are string indices, and
                // the external reader receives them in the order (second argument, key).
                int strKey = popStack(),
                        strArg2 = popStack();

                int result = extReadWriter.onReadI(getString(strArg2), getString(strKey));
                pushStack(result);
                pc++;
                
                break;
            }
            case CMD_RDF: {
                int strKey = popStack(),
                        strArg2 = popStack();

                float result = extReadWriter.onReadF(getString(strArg2), getString(strKey));
                // Float results go back on the stack as their bit pattern.
                pushStack(Float.floatToIntBits(result));
                pc++;
                
                break;
            }
            case CMD_RDS: {
                int strKey = popStack(),
                        strArg2 = popStack();

                String result = extReadWriter.onReadS(getString(strArg2), getString(strKey));
                // The text returned by the reader is stored as a new string entry.
                pushStack(addString(result));
                pc++;
                
                break;
            }
            case CMD_WRI: {
                // The value to write is on top, then the key, then the other argument.
                int newValue = popStack(),
                        strKey = popStack(),
                        strArg2 = popStack();

                extReadWriter.onWriteI(getString(strArg2), getString(strKey), newValue);
                pc++;
                
                break;
            }
            case CMD_WRF: {
                int newValue = popStack(),
                        strKey = popStack(),
                        strArg2 = popStack();
                
                extReadWriter.onWriteF(getString(strArg2), getString(strKey), Float.intBitsToFloat(newValue));
                pc++;
                
                break;
            }
            case CMD_WRS: {
                int newValue = popStack(),
                        strKey = popStack(),
                        strArg2 = popStack();

                extReadWriter.onWriteS(getString(strArg2), getString(strKey), getString(newValue));
                pc++;
                
                break;
            }
            case CMD_DUP: { // дублируем знаечение на вершине стека
                int data = popStack();

                pushStack(data);
                pushStack(data);

                pc++;

                break;
            }
            case CMD_STRLEN: {
                // Counts UTF-16 chars of the string, not bytes.
                pushStack(getString(popStack()).length());
                pc++;
                
                break;
            }
            case CMD_EXTR_TIME: {
                // Three absolute stack addresses for second, minute and hour are on top, above the
                // seconds value; the fields are written to those slots and nothing is pushed.
                int addrSec = popStack(),
                        addrMin = popStack(),
                        addrHour = popStack(),
                        secs = popStack();
                
                // Deal with time zone
                int off = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
                
                Calendar cal = new GregorianCalendar();
                // The long cast avoids int overflow in secs*1000. Subtracting the current zone
                // offset cancels the local-zone conversion GregorianCalendar applies, so secs are
                // split as UTC time, e.g. 3661 gives 1:01:01. This holds when the offset at that
                // instant equals the current one.
                cal.setTimeInMillis((long)secs * 1000 - off);
                
                writeInStack(addrHour, cal.get(Calendar.HOUR_OF_DAY));
                writeInStack(addrMin, cal.get(Calendar.MINUTE));
                writeInStack(addrSec, cal.get(Calendar.SECOND));
                
                pc++;
                
                break;
            }
            case CMD_EXTR_DATE: {
                // Like CMD_EXTR_TIME, but with four target addresses for weekday, year, month and
                // day above the seconds value.
                int addrWd = popStack(),
                        addrYy = popStack(),
                        addrMm = popStack(),
                        addrDd = popStack(),
                        secs = popStack();
                
                // Deal with time zone
                int off = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
                
                Calendar cal = new GregorianCalendar();
                cal.setTimeInMillis((long)secs * 1000 - off);
                
                writeInStack(addrDd, cal.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH counts from 0, so 1 is added to give months 1..12.
                writeInStack(addrMm, cal.get(Calendar.MONTH) + 1);
                writeInStack(addrYy, cal.get(Calendar.YEAR));
                
                // ПН - 1, ВТ - 2, ..., ВС - 7
                int dow = cal.get(Calendar.DAY_OF_WEEK) - 1; // DAY_OF_WEEK ВС - 1, ПН - 2,  ..., СБ - 7
                // Sunday comes out of the subtraction as 0 and is moved to 7, giving Monday 1
                // through Sunday 7.
                writeInStack(addrWd, dow == 0 ? 7 : dow);
                
                pc++;
                
                break;
            }
            case CMD_STRCOPY: {
                // The length is on top, then the 1-based start position, then the string index;
                // the result is always pushed as a new string.
                int len = popStack(),
                        startPos = popStack(), 
                        strKey = popStack();
                String str = getString(strKey);
                String newStr;

                // An empty source, a start past the end, or a non-positive length all yield "".
                if (str.length() == 0 || startPos > str.length() || len <= 0) {
                    newStr = "";
                } else {
                    // корректируем параметры
                    if (startPos < 1) {
                        // A start below 1 shortens the length by the characters before position 1,
                        // e.g. start 0 with length 3 becomes start 1 with length 2, giving "He"
                        // from "Hello".
                        len = len-1+startPos; // не срезаем нулевой символ скрипта если startPos < 1
                        startPos = 1;
                    }

                    if (startPos+len-1 > str.length()) // если складывается, что вылезли за расчтеты длинны строки, есть воможность, что отрицательной длинны строки
                        len = str.length()-startPos+1;
                    
                    newStr = len > 0 ? str.substring(startPos-1, startPos-1+len) : ""; // substring(begin, end) - индексы с нуля
                }

                pushStack(addString(newStr));
                pc++;
                
                break;
            }
            case CMD_ORD: {
                int addr = popStack();
                if (getString(addr).length() > 0) {
                    try {
                        // Encodes the first character in windows-1251 and pushes its first byte as
                        // 0..255.
                        pushStack((int)getString(addr).getBytes("windows-1251")[0]&0xFF); // if get signed value then &0xFF, else without &0xFF
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    pushStack(0);
                }
                
                pc++;
                
                break;
            }
            case CMD_CHR: {
                int addr = popStack();
                
                // Values 0..255 are decoded as a single windows-1251 byte into a one-character
                // string; any other value pushes a new empty string.
                if (addr >= 0 && addr <= 255) {
                    try {
                        byte[] bytes = new byte[1];
                        bytes[0] = (byte)addr;
                        
                        pushStack(addString(new String(bytes, 0, 1, "windows-1251"))); // in args: byte[], offset, length
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    pushStack(addString(""));
                }
                
                pc++;
                
                break;
            }
            case CMD_CNVRT_CHR_TO_ENC: {
                // Six bytes are enough to hold the encoded first character; convertCharToEncoding
                // zeroes any unused ones.
                byte[] byteAry = new byte[6];

                // Push order is source string, encoding name, then seven addresses ending with
                // addrHigh on top; byte 0 goes to addrArrayOfBytes, byte 1 to addrLength, 2 to
                // addrLowMiddle, 3 to addrLow, 4 to addrHighMiddle and 5 to addrHigh.
                int addrHigh = popStack();
                int addrHighMiddle = popStack();
                int addrLow = popStack();
                int addrLowMiddle = popStack();
                int addrLength = popStack();
                int addrArrayOfBytes = popStack();
                int addrLeft = popStack();
                int wpStringEncoding = popStack();
                String sourceString = getString(popStack());
                String stringEncoding = getString(wpStringEncoding);

                int wpLength = convertCharToEncoding(sourceString, stringEncoding, byteAry);

                // addrLeft receives the number of bytes the character took in the requested
                // encoding, 0 if it could not be encoded.
                writeInStack(addrLeft, wpLength);

                // Signed Java bytes are stored unsigned by adding 256, e.g. -48 becomes 208.
                if (byteAry[0] < 0)
                    writeInStack(addrArrayOfBytes, 256 + byteAry[0]);
                else
                    writeInStack(addrArrayOfBytes, byteAry[0]);
                
                if (byteAry[1] < 0)
                    writeInStack(addrLength, 256 + byteAry[1]);
                else
                    writeInStack(addrLength, byteAry[1]);

                if (byteAry[2] < 0)
                    writeInStack(addrLowMiddle,256 + byteAry[2]);
                else
                    writeInStack(addrLowMiddle,byteAry[2]);

                if (byteAry[3] < 0)
                    writeInStack(addrLow,256 + byteAry[3]);
                else
                    writeInStack(addrLow,byteAry[3]);

                if (byteAry[4] < 0)
                    writeInStack(addrHighMiddle, 256 + byteAry[4]);
                else
                    writeInStack(addrHighMiddle, byteAry[4]);

                if (byteAry[5] < 0)
                    writeInStack(addrHigh, 256 + byteAry[5]);
                else
                    writeInStack(addrHigh, byteAry[5]);

                pc++;

                break;
            }
            case CMD_BLD_DATE: {
                // The year is on top, then the month counted from 1, then the day.
                int year = popStack();
                int month = popStack();
                int day = popStack();

                // Deal with time zone
                int off = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);

                // Builds local midnight of that day; GregorianCalendar is lenient by default, so
                // an out-of-range month or day rolls over into the next unit.
                Calendar cal = new GregorianCalendar(year, month - 1, day);

                cal.set(Calendar.MILLISECOND, 0);

                long secondsFromToday = cal.getTimeInMillis();

                cal.clear();

                // Adding the current zone offset turns local midnight into the epoch value of that
                // midnight read as UTC, the inverse of CMD_EXTR_DATE when the offsets match.
                cal.setTimeInMillis(secondsFromToday + off);

                // Milliseconds become seconds, then are narrowed to int.
                pushStack((int)(cal.getTimeInMillis() / 1000));

                pc++;

                break;
            }
            case CMD_SEGMENT_LENGTH: {
                // Push order is start latitude, start longitude, end latitude, end longitude; the
                // pops run in reverse.
                float endLon = Float.intBitsToFloat(popStack());
                float endLat = Float.intBitsToFloat(popStack());
                float startLon = Float.intBitsToFloat(popStack());
                float startLat = Float.intBitsToFloat(popStack());
                float length;

                // Utils.accurateCalcSegmentLength gets longitude before latitude for each point,
                // and its result is divided by 1000.
                length = (float)Utils.accurateCalcSegmentLength(startLon, startLat, endLon, endLat) / 1000;

                // Negative results are clamped to 0.
                if (length < 0)
                    length = 0L;

                pushStack(Float.floatToIntBits(length));

                pc++;

                break;
            }
            case CMD_ADD_LST: {
                // Pushes the key the repository returns for the new list; later list opcodes take
                // that key from the stack.
                pushStack(listRep.addList());

                pc++;

                break;
            }
            case CMD_ADD_LST_ITM: {
                // Pushes whatever addListItem returns for the list given by the key on the stack.
                int listKey = popStack();

                pushStack(listRep.addListItem(listKey));

                pc++;

                break;
            }
            case CMD_DEL_LST_ITM: {
                // The item key is on top and the list key below it.
                int listItemKey = popStack();
                int listKey = popStack();

                listRep.deleteListItem(listKey, listItemKey);

                pc++;

                break;
            }
            case CMD_GET_LST_ITM_CNT: {
                int listKey = popStack();

                pushStack(listRep.getListItemCount(listKey));

                pc++;

                break;
            }
            case CMD_SET_LST_ITM_CNT: {
                // The new count is on top and the list key below it.
                int listItemCount = popStack();
                int listKey = popStack();

                listRep.setListItemCount(listKey, listItemCount);

                pc++;

                break;
            }
            case CMD_SET_LST_ITM_STR: {
                // Push order is list key, wp, column name index, value; the column name and the
                // value are passed as text.
                int strValue = popStack();
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                listRep.setListItemStr(listKey, wp, getString(columnNameKey), getString(strValue));

                pc++;

                break;
            }
            case CMD_SET_LST_ITM_INT: {
                int intValue = popStack();
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                listRep.setListItemInt(listKey, wp, getString(columnNameKey), intValue);

                pc++;

                break;
            }
            case CMD_SET_LST_ITM_FLT: {
                int fltValue = popStack();
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                listRep.setListItemFloat(listKey, wp, getString(columnNameKey), Float.intBitsToFloat(fltValue));

                pc++;

                break;
            }
            case CMD_SET_LST_ITM_BOOL: {
                int boolValue = popStack();
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                // Only exactly 1 counts as true; 2 or -1 are stored as false.
                listRep.setListItemBool(listKey, wp, getString(columnNameKey), boolValue == 1);

                pc++;

                break;
            }
            case CMD_GET_LST_ITM_STR: {
                // The column name index is on top, then wp, then the list key.
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                // The text returned by the repository is stored as a new string entry.
                pushStack(addString(listRep.getListItemStr(listKey, wp, getString(columnNameKey))));

                pc++;

                break;
            }
            case CMD_GET_LST_ITM_INT: {
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                pushStack(listRep.getListItemInt(listKey, wp, getString(columnNameKey)));

                pc++;

                break;
            }
            case CMD_GET_LST_ITM_FLT: {
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                pushStack(Float.floatToIntBits(listRep.getListItemFloat(listKey, wp, getString(columnNameKey))));

                pc++;

                break;
            }
            case CMD_GET_LST_ITM_BOOL: {
                int columnNameKey = popStack();
                int wp = popStack();
                int listKey = popStack();

                // The boolean becomes 1 or 0 on the stack.
                if (listRep.getListItemBool(listKey, wp, getString(columnNameKey)))
                    pushStack(1);
                else
                    pushStack(0);

                pc++;

                break;
            }
            case CMD_GET_STR: {
                int prmKey = popStack();

                // The parameter name is looked up as text, and the result is stored as a new
                // string entry.
                pushStack(addString(listRep.getStr(getString(prmKey))));

                pc++;

                break;
            }
            case CMD_GET_INT: {
                int prmKey = popStack();

                pushStack(listRep.getInt(getString(prmKey)));

                pc++;

                break;
            }
            case CMD_GET_FLT: {
                int prmKey = popStack();

                pushStack(Float.floatToIntBits(listRep.getFloat(getString(prmKey))));

                pc++;

                break;
            }
            case CMD_GET_BOOL: {
                int prmKey = popStack();

                if (listRep.getBool(getString(prmKey)))
                    pushStack(1);
                else
                    pushStack(0);

                pc++;

                break;
            }
            case CMD_INIT_PARAMS: {
                // The whole configuration text is passed to initParams, and its int result is
                // pushed.
                int allConfigurationString = popStack();

                pushStack(listRep.initParams(getString(allConfigurationString)));

                pc++;

                break;
            }
            default:
                // pc does not advance here, but error sets stop, so the loop ends.
                error(Core.getString(R.string.err_unknown_command));
        }
    }

    /**
     * Grows the array in STACK_STEP blocks just as incStack does; past MAX_STACK_SIZE the value is
     * dropped and an error is reported.
     */
    private void pushStack(int val) {
        sp++;
        
        if (sp < stack.length) {
            stack[sp] = val;
        } else {
            // e.g. with a 1024-slot array, sp 1024 gives (1024/1024+1)*1024 = 2048 slots.
            int newStackSize = (sp / STACK_STEP + 1) * STACK_STEP; // (Growing dependent of STACK_STEP)

            if (newStackSize > MAX_STACK_SIZE) {
                error(Core.getString(R.string.err_stack_overflow));
            } else {
                int[] newArray = new int[newStackSize];
                System.arraycopy(stack, 0, newArray, 0, stack.length);

                stack = newArray;
                stack[sp] = val;
            }
        }
    }
    
    /**
     * On an empty stack it reports an error, leaves sp at -1 and yields 0, which the calling
     * opcode then uses.
     */
    private int popStack() {
        if (sp >= 0) {
            return stack[sp--];
        } else {
            error(Core.getString(R.string.err_stack_devastation));
            
            return 0;
        }
    }
    
    // Convert first char of string to char of canonical encoding and put to byte array
    // Result: byte array & bytes number used
    private int convertCharToEncoding(String sourceStr, String encoding, byte[] resultBytes) {
        int leftBytesLen = 0;
        String _str;

        // Cleared first so bytes beyond the encoded length read as 0 to the caller.
        for (int i = 0; i < resultBytes.length; i++) // clear array
            resultBytes[i] = 0;

        if (sourceStr != null && sourceStr.length() >= 1) {
            // Takes one UTF-16 code unit, so only the first char of sourceStr is encoded.
            _str = sourceStr.substring(0, 1);

            try {
                byte[] _buf = _str.getBytes(encoding);
                
                // Copies the encoded bytes to the front of resultBytes and records their count as
                // the return value.
                System.arraycopy(_buf, 0, resultBytes, 0, _buf.length);
                leftBytesLen = _buf.length;
            } catch (UnsupportedEncodingException e) {
                // An unknown encoding name is logged and leaves the count at 0 with the array
                // still zeroed.
                Logger.error(e);
            }
        }

        return leftBytesLen;
    }

    // Nested class (script procedure info for call)
    static class Proc {
        /**
         * Compared case-insensitively against the name passed to run.
         */
        String name;
        /**
         * Byte offset into the program where run sets pc to start this procedure.
         */
        int addr;
    }
}
