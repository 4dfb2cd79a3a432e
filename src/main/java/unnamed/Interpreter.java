/*
 * Loads a compiled script of function definitions and top-level statements from a stream, then
 * runs statement lists by index, following conditional and unconditional jumps. An expression is a
 * flat token list: evaluateExpression resolves variables and nested calls onto a stack and uses
 * the mix of value types to choose numeric, string, boolean, array or other evaluation. It then
 * collapses the stack with reduceExpression, concatStrings or reduceBoolean. A call goes first to
 * a script function with the same id, which runs with a fresh local table, and otherwise to the
 * registered builtins. Globals are shared by every call made through one instance, and locals
 * travel down as the CharacterList argument.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

//脚本解释器
public final class Interpreter {
	/**
	 * Top-level statements, filled by load after the function table has been read.
	 */
	public final Vector statements = new Vector();
	/**
	 * Script function definitions; findFunction searches them linearly by id, so if two share an
	 * id the first one read wins.
	 */
	private final Vector functions = new Vector();
	/**
	 * Variable table for tokens of type 6. It outlives any single call, so values written by one
	 * function stay visible to later ones.
	 */
	private final CharacterList globals = new CharacterList();

	/**
	 * Builtins are tried in insertion order, and the first one whose isValidCommand accepts an id
	 * handles it.
	 */
	private final Vector builtins = new Vector();

	/**
	 * A single static instance is shared by all interpreters and is registered first, so it takes
	 * precedence over builtins added later.
	 */
	private static final CommandHandler defaultBuiltins = new CommandHandler();

	public Interpreter() {
		addBuiltin(defaultBuiltins);
	}

	public final void addBuiltin(Builtin builtin) {
		builtins.addElement(builtin);
	}

	/**
	 * Stream layout: a signed byte holding the function count, that many function records, a
	 * signed short holding the statement count, then the statements. On a read error both lists
	 * are emptied so no half-loaded script stays behind. The stream is closed in every case.
	 */
	public final void load(DataInputStream dis) {
		try {
			byte funcCount = dis.readByte();
			for (int i = 0; i < funcCount; i++) {
				ScriptData newFunction = new ScriptData();
				newFunction.read(dis);
				functions.addElement(newFunction);
			}

			short statementCount = dis.readShort();

			for (int i = 0; i < statementCount; i++) {
				ScriptNode newStatement = new ScriptNode();
				newStatement.load(dis);
				statements.addElement(newStatement);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			functions.removeAllElements();
			statements.removeAllElements();
		} finally {
			try {
				dis.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Executes from index until the list ends or a return runs. Jump targets in statement.value
	 * are absolute indexes into the same list. Any exception, including an unknown function id or
	 * a type error, is printed with the statement id and yields null, the same result as running
	 * off the end.
	 */
	public final Object runStatements(CharacterList method, Vector statements, int index) {
		Object result = null;
		ScriptNode statement = null;
		while (index < statements.size()) {
			try {
				statement = (ScriptNode) statements.elementAt(index);
				switch (statement.getType()) {
				case 2: // 定义变量
				case 3: // 赋值
					assign(statement, method);
					break;
				case 4: // 调用函数
					callFunction(statement, method);
					break;
				case 0: // 条件不成立时跳转
					// The condition must evaluate to a ScriptValue. A false flag moves to the
					// target, and continue skips the index++ below so the target statement runs
					// next.
					if (((ScriptValue) evaluateArgs(statement, method)).getFlag() == false) {
						index = statement.value;
						continue;
					}
					break;
				case 5: // 跳转
					index = statement.value;
					continue;
				case 1: // 返回
					result = evaluateArgs(statement, method);
					// Only this path returns a value; with none, the method yields null.
					return result;
				}
				index++;
			} catch (Exception e) {
				System.out.println("行号:" + statement.id + "," +  e.getMessage());
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Single-step form of runStatements: it runs one statement and returns the next index, and the
	 * caller drives the loop. Type 1 has no case here, so it only advances the index.
	 */
	public final int runStatement(CharacterList method, ScriptNode statement, int index) {
		switch (statement.getType()) {
		case 2:
		case 3:
			assign(statement, method);
			break;
		case 4:
			callFunction(statement, method);
			break;
		case 0:
			if (((ScriptValue) evaluateArgs(statement, method)).getFlag() == false) {
				int endIndex = statement.value;
				return endIndex;
			}
			break;
		case 5:
			return statement.value;
		}
		index++;
		return index;
	}

	/**
	 * Runs with an empty local table. Since runStatements catches its own exceptions, true means
	 * only that the id was found.
	 */
	public final boolean runFunction(int functionID) {
		return runFunctionIn(functionID, new CharacterList());
	}

	private boolean runFunctionIn(int functionID, CharacterList parent) {
		boolean success = false;
		ScriptData function = findFunction(functionID);
		if (function != null) {
			try {
				runStatements(parent, function.getStatements(), 0);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Drains the stack front to back and appends the text of every token that is not type 0, so
	 * operator tokens simply vanish. The joined string is left as the only element. For example,
	 * two string values separated by an operator become their texts joined with no separator.
	 */
	private final static void concatStrings(Vector stack) {
		StringBuffer sbuf = new StringBuffer();
		while (stack.size() > 0) {
			ScriptValue item = (ScriptValue) removeFirst(stack);
			if (item.getType() != 0) {
				sbuf.append(item.toString());
			}
		}
		ScriptValue newValue = new ScriptValue(sbuf.toString());
		stack.insertElementAt(newValue, 0);
	}

	/**
	 * Performs one reduction on a token stack whose front is index 0, and callers repeat it until
	 * one element remains. A front number is followed by an operator and a right operand. An
	 * operator of precedence 1 is computed at once when the right side is a number. Precedences 2
	 * to 5 are computed only when the next operator's precedence value is at least as large as
	 * their own, or the next token is 15; otherwise the right side is reduced first. Example: [a,
	 * p3, b, p2, c] gives p2 not ≥ p3, so b p2 c is computed first and the lower value binds
	 * tighter.
	 */
	private final static void reduceExpression(Vector stack) {
		if (stack.size() == 1) {
			return;
		}
		ScriptValue element = (ScriptValue) removeFirst(stack);
		if (element.getType() == 0) {
			switch (element.getNumber()) {
			// Token 1 is dropped and reduction continues with whatever follows it.
			case 1:
				reduceExpression(stack);
				return;
			case 2: // 取负
				// Negation applies directly to a following number; otherwise the tail is reduced
				// first, then the sign is put back and retried.
				ScriptValue top = (ScriptValue) removeFirst(stack);
				if (top.getType() == 2) {
					ScriptValue subValue = new ScriptValue(-1 * top.getNumber());
					stack.insertElementAt(subValue, 0);
					return;
				} else {
					stack.insertElementAt(top, 0);
					reduceExpression(stack);
					stack.insertElementAt(element, 0);
					reduceExpression(stack);
					return;
				}
			case 14: // 左括号
				// Reduces inside the bracket once. If the token after the result is 15, both
				// brackets are dropped, so ( 1 + 2 ) becomes 3 after the inner step. Otherwise the
				// tokens are restored and the step repeats.
				reduceExpression(stack);
				ScriptValue value = (ScriptValue) removeFirst(stack);
				ScriptValue closing = (ScriptValue) removeFirst(stack);
				if (closing.getNumber() == 15) {
					stack.insertElementAt(value, 0);
					return;
				} else {
					stack.insertElementAt(closing, 0);
					stack.insertElementAt(value, 0);
					stack.insertElementAt(element, 0);
					reduceExpression(stack);
					return;
				}
			}
			return;
		} else if (element.getType() == 2) {
			ScriptValue opCode = (ScriptValue) removeFirst(stack);
			ScriptValue right = (ScriptValue) removeFirst(stack);
			int precedence = opCode.getPrecedence();
			switch (precedence) {
			case 1:
				if (right.getType() == 2) {
					int leftNumber = element.getNumber();
					int rightNumber = right.getNumber();
					ScriptValue returnValue = new ScriptValue(opCode.compute(leftNumber, rightNumber));
					stack.insertElementAt(returnValue, 0);
				} else {
					stack.insertElementAt(right, 0);
					reduceExpression(stack);
					stack.insertElementAt(opCode, 0);
					stack.insertElementAt(element, 0);
					reduceExpression(stack);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// 只有下一个运算符优先级更低或遇到右括号时才计算
				boolean eval = false;
				if (right.getType() == 2) {
					if (stack.size() == 0) {
						eval = true;
					} else {
						ScriptValue next = (ScriptValue) removeFirst(stack);
						if (next != null) {
							// A closing bracket also forces evaluation, so the group can close
							// before the outer operator runs.
							if (next.getPrecedence() >= precedence || next.getNumber() == 15) {
								eval = true;
							}
							stack.insertElementAt(next, 0);
						}
					}
				}
				if (eval) {
					int leftNumber = element.getNumber();
					int rightNumber = right.getNumber();
					ScriptValue returnValue = new ScriptValue(opCode.compute(leftNumber, rightNumber));
					stack.insertElementAt(returnValue, 0);
				} else {
					stack.insertElementAt(right, 0);
					reduceExpression(stack);
					stack.insertElementAt(opCode, 0);
					stack.insertElementAt(element, 0);
					reduceExpression(stack);
				}
				break;
			}
			// When a number is followed by a closing bracket, the three tokens are put back
			// unchanged so the enclosing case 14 finds the value immediately before 15.
			if (opCode.getNumber() == 15) {
				if (right != null) {
					stack.insertElementAt(right, 0);
				}
				stack.insertElementAt(opCode, 0);
				stack.insertElementAt(element, 0);
				return;
			}
		}
	}

	/**
	 * Performs one reduction on a boolean token stack. Comparison codes: 16 ==, 8 >=, 5 >, 6 <, 9
	 * <=, 10 !=. Code 11 negates, 12 is and, 13 is or, and 14 and 15 are brackets. And is combined
	 * at once, while or waits unless the next token is an operator other than 12. Example: [true,
	 * or, false, and, true] first reduces false and true to false, then true or false to true.
	 */
	private final static void reduceBoolean(Vector stack) {
		if (stack.size() == 1) {
			return;
		}
		ScriptValue top = (ScriptValue) removeFirst(stack);
		if (top.getType() == 0) {
			if (top.getNumber() == 14) {
				reduceBoolean(stack);
				ScriptValue bottom = (ScriptValue) removeFirst(stack);
				ScriptValue closing = (ScriptValue) removeFirst(stack);
				// The closing token must be operator 15, not merely the number 15, since a number
				// value could also report 15.
				if (closing.getType() == 0 && closing.getNumber() == 15) {
					stack.insertElementAt(bottom, 0);
					return;
				} else {
					stack.insertElementAt(closing, 0);
					stack.insertElementAt(bottom, 0);
					stack.insertElementAt(top, 0);
					reduceBoolean(stack);
					return;
				}
			} else if (top.getNumber() == 11) {
				ScriptValue operand = (ScriptValue) removeFirst(stack);
				if (operand.getType() == 5) {
					// Not applies only to a boolean operand; anything else is reduced first and
					// then the not is retried.
					ScriptValue returnValue = new ScriptValue(operand.getFlag() == false);
					stack.insertElementAt(returnValue, 0);
				} else {
					stack.insertElementAt(operand, 0);
					reduceBoolean(stack);
					stack.insertElementAt(top, 0);
					reduceBoolean(stack);
				}
			}
		} else if (top.getType() == 2) {
			int leftNumber = top.getNumber();
			ScriptValue mid = (ScriptValue) removeFirst(stack);
			ScriptValue bottom = (ScriptValue) removeFirst(stack);
			int rightNumber = bottom.getNumber();
			boolean result = false;
			// An operator code outside the listed ones leaves the result false.
			switch (mid.getNumber()) {
			case 16:
				result = (leftNumber == rightNumber);
				break;
			case 8:
				result = (leftNumber >= rightNumber);
				break;
			case 5:
				result = (leftNumber > rightNumber);
				break;
			case 6:
				result = (leftNumber < rightNumber);
				break;
			case 9:
				result = (leftNumber <= rightNumber);
				break;
			case 10:
				result = (leftNumber != rightNumber);
				break;
			}
			ScriptValue returnValue = new ScriptValue(result);
			stack.insertElementAt(returnValue, 0);
		} else if (top.getType() == 5) {
			ScriptValue mid = (ScriptValue) removeFirst(stack);
			ScriptValue bottom = (ScriptValue) removeFirst(stack);
			switch (mid.getNumber()) {
			case 13: // 或
				boolean eval = false;
				if (bottom.getType() == 5) {
					if (stack.size() == 0) {
						eval = true;
					} else {
						ScriptValue next = (ScriptValue) removeFirst(stack);
						if (next.getType() == 0 && next.getNumber() != 12) {
							eval = true;
						}
						stack.insertElementAt(next, 0);
					}
				}
				if (eval) {
					boolean b = top.getFlag() || bottom.getFlag();
					ScriptValue returnValue = new ScriptValue(b);
					stack.insertElementAt(returnValue, 0);
				} else {
					stack.insertElementAt(bottom, 0);
					reduceBoolean(stack);
					stack.insertElementAt(mid, 0);
					stack.insertElementAt(top, 0);
					reduceBoolean(stack);
				}
				break;
			case 12: // 与
				if (bottom.getType() == 5) {
					boolean b = top.getFlag() && bottom.getFlag();
					ScriptValue returnValue = new ScriptValue(b);
					stack.insertElementAt(returnValue, 0);
				} else {
					stack.insertElementAt(bottom, 0);
					reduceBoolean(stack);
					stack.insertElementAt(mid, 0);
					stack.insertElementAt(top, 0);
					reduceBoolean(stack);
				}
				break;
			case 15:
				// Restores the tokens so the bracket case above can match its closing 15; bottom
				// is null when the stack ran out.
				if (bottom != null) {
					stack.insertElementAt(bottom, 0);
				}
				stack.insertElementAt(mid, 0);
				stack.insertElementAt(top, 0);
				break;
			}
		}
	}

	/**
	 * Evaluates only the first action's expression list and gives null when the statement has
	 * none.
	 */
	private final Object evaluateArgs(ScriptNode statement, CharacterList parent) {
		Vector args = statement.getActions();
		if (args.size() > 0) {
			Object result = evaluateExpression(statement, (ExprList) args.elementAt(0), parent);
			if (result != null) {
				//返回一个表达式的结果
				return result;
			}
		}
		return null;
	}

	/**
	 * The first pass turns each token into a stack entry. Types 1 and 6 are read from the local
	 * and global tables, type 4 runs the nested call stored as child number getNumber(), and the
	 * remaining listed types are pushed as they are. A type outside the switch pushes null.
	 */
	private final Object evaluateExpression(ScriptNode data, ExprList exprlist, CharacterList method) {
		Vector stack = new Vector();
		Vector exprs = exprlist.getItems();

		for (int i = 0; i < exprs.size(); i++) {
			Object result = null;
			ScriptValue expression = (ScriptValue) exprs.elementAt(i);
			switch (expression.getType()) {
			case 1:
				result = lookupVariable(expression, method, false);
				break;
			case 0:
			case 2:
			case 3:
			case 5:
				result = expression;
				break;
			case 6:
				result = lookupVariable(expression, method, false);
				break;
			case 4:
				result = callFunction(data.getChild(expression.getNumber()), method);
				break;
			}
			stack.addElement(result);
		}

		//确定最后的返回值
		short returnTypeFlag = 0;
		final short TYPE_FLAG_NUMBER = 1 << 0;
		final short TYPE_FLAG_STRING = 1 << 1;
		final short TYPE_FLAG_BOOLEAN = 1 << 2;
		final short TYPE_FLAG_ARRAY = 1 << 3;
		final short TYPE_FLAG_CONDITION = 1 << 4;
		final short TYPE_FLAG_OTHER = 1 << 5;

		final int RETURN_TYPE_NUMBER = 1;
		final int RETURN_TYPE_STRING = 2;
		final int RETURN_TYPE_BOOLEAN = 4;
		final int RETURN_TYPE_ARRAY = 8;
		final int RETURN_TYPE_OTHER = 32;

		// A null entry, from an unset variable or a call with no return value, is neither
		// ScriptValue nor MultiArray and so sets the other bit.
		for (int i = 0; i < stack.size(); i++) {
			Object returnValueObject = stack.elementAt(i);
			if (returnValueObject instanceof ScriptValue) {
				ScriptValue returnValue = (ScriptValue) returnValueObject;
				switch (returnValue.getType()) {
				// Type 0 tokens set a bit only when isBoolean is true, so plain arithmetic
				// operators leave numeric expressions number-only.
				case 0:
					if (returnValue.isBoolean() == true) {
						returnTypeFlag |= TYPE_FLAG_CONDITION;
					}
					break;
				case 2:
					returnTypeFlag |= TYPE_FLAG_NUMBER;
					break;
				case 3:
					returnTypeFlag |= TYPE_FLAG_STRING;
					break;
				case 5:
					returnTypeFlag |= TYPE_FLAG_BOOLEAN;
					break;
				}
			} else if (returnValueObject instanceof MultiArray) {
				returnTypeFlag |= TYPE_FLAG_ARRAY;
			} else {
				returnTypeFlag |= TYPE_FLAG_OTHER;
			}
		}
		//返回值的类型
		int returnType;

		// Number applies only when numbers are the sole flagged kind. String applies when any
		// string is present with no comparison and no other object. Array or other applies only
		// when it is the only kind present. Any remaining mix with a boolean or comparison token
		// and no string, array or other becomes boolean, and everything else throws. An empty list
		// sets no bits and also throws.
		if ((returnTypeFlag & TYPE_FLAG_NUMBER) != 0 && (returnTypeFlag & TYPE_FLAG_STRING) == 0 && (returnTypeFlag & TYPE_FLAG_ARRAY) == 0
				&& (returnTypeFlag & TYPE_FLAG_BOOLEAN) == 0 && (returnTypeFlag & TYPE_FLAG_CONDITION) == 0 && (returnTypeFlag & TYPE_FLAG_OTHER) == 0) {
			returnType = RETURN_TYPE_NUMBER;
		} else if ((returnTypeFlag & TYPE_FLAG_STRING) != 0 && (returnTypeFlag & TYPE_FLAG_CONDITION) == 0 && (returnTypeFlag & TYPE_FLAG_OTHER) == 0) {
			returnType = RETURN_TYPE_STRING;
		} else if ((returnTypeFlag & TYPE_FLAG_BOOLEAN) == 0 && (returnTypeFlag & TYPE_FLAG_CONDITION) == 0 || (returnTypeFlag & TYPE_FLAG_STRING) != 0
				|| (returnTypeFlag & TYPE_FLAG_ARRAY) != 0 || (returnTypeFlag & TYPE_FLAG_OTHER) != 0) {
			if ((returnTypeFlag & TYPE_FLAG_ARRAY) != 0 && (returnTypeFlag & TYPE_FLAG_STRING) == 0 && (returnTypeFlag & TYPE_FLAG_NUMBER) == 0
					&& (returnTypeFlag & TYPE_FLAG_BOOLEAN) == 0 && (returnTypeFlag & TYPE_FLAG_CONDITION) == 0 && (returnTypeFlag & TYPE_FLAG_OTHER) == 0) {
				returnType = RETURN_TYPE_ARRAY;
			} else if ((returnTypeFlag & TYPE_FLAG_OTHER) != 0 && (returnTypeFlag & TYPE_FLAG_ARRAY) == 0 && (returnTypeFlag & TYPE_FLAG_STRING) == 0
					&& (returnTypeFlag & TYPE_FLAG_NUMBER) == 0 && (returnTypeFlag & TYPE_FLAG_BOOLEAN) == 0 && (returnTypeFlag & TYPE_FLAG_CONDITION) == 0) {
				returnType = RETURN_TYPE_OTHER;
			} else {
				throw rethrow(new Exception("类型错误！"));
			}
		} else {
			returnType = RETURN_TYPE_BOOLEAN;
		}

		Object returnObject = null;
		switch (returnType) {
		// With a lone array or other value, the last entry is that value.
		case RETURN_TYPE_OTHER:
		case RETURN_TYPE_ARRAY:
			returnObject = removeLast(stack);
			break;
		case RETURN_TYPE_NUMBER:
			while (stack.size() > 1) {
				reduceExpression(stack);
			}
			returnObject = removeLast(stack);
			break;
		case RETURN_TYPE_STRING:
			concatStrings(stack);
			returnObject = removeLast(stack);
			break;
		case RETURN_TYPE_BOOLEAN:
			// Each comparison token gathers the arithmetic tokens to its left from newS and to its
			// right from stack, stopping at a boolean operator or an unmatched bracket, and
			// reduces each side to one value. newS then holds only boolean-level tokens for
			// reduceBoolean. Example: [x, +, 1, >, 5, and, f] with x=2 and f=true becomes [3, >,
			// 5, and, true], then [false, and, true], then false.
			Vector newS = new Vector();
			Vector expressions = new Vector();
			while (stack.size() > 0) {
				ScriptValue value = (ScriptValue) removeFirst(stack);
				expressions.removeAllElements();
				if (value.getType() == 0) {
					if (value.isCondition()) {
						// 向前取出条件运算符左侧的表达式并求值
						int brcount = 0;
						while (newS.size() > 0) {
							ScriptValue last = (ScriptValue) removeLast(newS);
							if (last.getType() == 0) {
								if (last.getNumber() == 15) {
									brcount++;
								}
								if (last.isBoolean() || (last.getNumber() == 14 && brcount == 0)) {
									// The stop token is pushed back onto newS because it belongs
									// to the boolean layer, not to the operand.
									newS.addElement(last);
									break;
								} else if (last.getNumber() == 14) {
									brcount--;
								}
							}
							expressions.insertElementAt(last, 0);
						}
						while (expressions.size() > 1) {
							reduceExpression(expressions);
						}
						if (expressions.size() > 0) {
							returnObject = removeFirst(expressions);
							newS.addElement(returnObject);
						}
					}
				}
				// The current token goes after its reduced left operand and before the right
				// operand added below.
				newS.addElement(value);
				expressions.removeAllElements();
				if (value.getType() == 0) {
					int brcount = 0;
					if (value.isCondition()) {
						// 向后取出条件运算符右侧的表达式并求值
						while (stack.size() > 0) {
							ScriptValue nextValue = (ScriptValue) removeFirst(stack);
							if (nextValue.getType() == 0) {
								byte number = (byte) nextValue.getNumber();
								if (number == 14) {
									brcount++;
								}
								if (nextValue.isBoolean() || (number == 15 && brcount == 0)) {
									// The stop token is returned to the front of stack so the
									// outer loop handles it as the next token.
									stack.insertElementAt(nextValue, 0);
									break;
								} else if (number == 15) {
									brcount--;
								}
							}
							expressions.addElement(nextValue);
						}
						while (expressions.size() > 1) {
							reduceExpression(expressions);
						}
						if (expressions.size() > 0) {
							returnObject = removeFirst(expressions);
							newS.addElement(returnObject);
						}
					}
				}
			}

			while (newS.size() > 1) {
				reduceBoolean(newS);
			}

			returnObject = removeLast(newS);
			break;
		}

		return returnObject;
	}

	private final ScriptData findFunction(int functionID) {
		if (functions == null) {
			return null;
		}
		for (int i = 0; i < functions.size(); i++) {
			ScriptData target = (ScriptData) functions.elementAt(i);
			if (target.getId() == functionID) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Each action is evaluated as one argument, and every non-null result is inserted at the
	 * front, so args (a, b, c) become [c, b, a]. A null result is dropped, which shifts later
	 * arguments. Builtins receive that reversed vector. An id matching neither a function nor a
	 * builtin throws an unchecked exception.
	 */
	private final Object callFunction(ScriptNode statement, CharacterList method) {
		Vector args = statement.getActions();
		Vector argsResult = new Vector();

		if (args.size() > 0) {
			for (int i = 0; i < args.size(); i++) {
				Object result = evaluateExpression(statement, (ExprList) args.elementAt(i), method);
				if (result != null) {
					argsResult.insertElementAt(result, 0);
				}
			}
		}

		ScriptData target = findFunction(statement.value);//根据功能号找到命令
		if (target != null) {//用户自定义
			CharacterList localMethod = new CharacterList();
			if (argsResult.size() > 0) {
				//设置参数
				for (int i = 0; i < target.getParamCount(); i++) {
					// removeLast pops a, then b, then c, so parameters are added in source order.
					// If there are fewer arguments than getParamCount, removeLast supplies null
					// for the missing ones.
					localMethod.add(removeLast(argsResult));
				}
			}
			Object returnResult = runStatements(localMethod, target.getStatements(), 0);
			//方法已结束,返回值
			return returnResult;
		} else {
			//自带
			for (int i = 0; i < builtins.size(); i++) {
				Builtin builtin = (Builtin) builtins.elementAt(i);
				if (builtin.isValidCommand(statement.value)) {
					Object result = builtin.execute(argsResult, statement.value);
					return result;
				}
			}

		}
		throw rethrow(new Exception("找不到函数号:" + statement.value));
	}

	/**
	 * The token's number indexes the global table for type 6 and the local table otherwise. An
	 * Integer entry is the placeholder a scalar declaration stores, so reading it in an expression
	 * (canOverride false) throws. An absent entry gives null.
	 */
	private final Object lookupVariable(ScriptValue expression, CharacterList parent, boolean canOverride) {
		int localIndex = expression.getNumber();
		Object store = null;
		if (expression.getType() == 6) {
			store = globals.get(localIndex);
		} else {
			store = parent.get(localIndex);
		}
		if (store != null) {
			if (canOverride == false) {
				if (store instanceof Integer) {
					throw rethrow(new Exception("没找到变量！"));
				}
			}
			return store;
		}
		return null;
	}

	private final void assign(ScriptNode data, CharacterList method) {
		
		// The statement's data is the target variable, and its children, when present, give one
		// index per array dimension.
		ScriptValue variable = (ScriptValue) data.getData();
		final Vector argumentsV = variable.getChildren();
		final int[] index;
		if (argumentsV.size() > 0) {
			index = new int[argumentsV.size()];
			for (int i = 0; i < index.length; i++) {
				// Each index is the number returned by runStatements over the children, starting
				// at that child's position.
				index[i] = ((ScriptValue) runStatements(method, argumentsV, i)).getNumber();
			}
		} else {
			index = null;
		}
		
		//局部还是全局
		final CharacterList table = variable.getType() == 6 ? globals : method;
		final int number = variable.getNumber();

		// A declaration first adds a new slot: an Integer(0) placeholder for a scalar, or a
		// MultiArray sized by the computed indexes.
		if (data.getType() == 2) {
			final MultiArray marr;
			if (index != null) {
				marr = new MultiArray(index);
			} else {
				marr = null;
			}
			//局部开辟一个数组空间
			if (marr == null) {
				table.add(new Integer(0));
			} else {
				table.add(marr);
			}
		}

		final Vector expression = data.getActions();

		// canOverride is true so the placeholder Integer can be fetched without throwing. A null
		// result assigns nothing. With indexes, the element is written into the existing
		// MultiArray, so other holders of that array see the change. Without indexes, the whole
		// slot is replaced.
		if (expression.size() > 0) {
			Object first = lookupVariable(variable, method, true);
			Object result = evaluateArgs(data, method);
			if (result != null) {
				if (first != null) {
					if (index != null) {
						// 改变数组的某个值,并维持数组的引用
						MultiArray localnf = ((MultiArray) first);
						localnf.set(index, result);
						return;
					}
					table.set(number, result);
					return;
				}
				table.set(number, result);
			}
		}
	}

	/**
	 * Returns null on an empty vector instead of throwing, and the reducers rely on this when they
	 * look past the end, as in the bottom != null checks.
	 */
	private final static Object removeFirst(Vector stack) {
		if (stack.size() <= 0) {
			return null;
		}
		Object result = (Object) (stack.firstElement());
		if (stack.size() > 0) {
			stack.removeElementAt(0);
		}
		return result;
	}

	/**
	 * Same contract as removeFirst, taking from the end instead.
	 */
	public final static Object removeLast(Vector stack) {
		if (stack.size() <= 0) {
			return null;
		}
		Object iter = (Object) (stack.lastElement());
		if (stack.size() > 0) {
			stack.removeElementAt(stack.size() - 1);
		}
		return iter;
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked generic cast lets a checked Exception escape without a throws clause.
		// Callers write throw rethrow(...) so the compiler treats the branch as ending.
		throw (T) thrown;
	}

}
