/*
 * Runs one skill script against a bound SkillData and leaves its outcome in the public state and
 * value fields. bind resets those fields and runs the script through this object's own
 * Interpreter; the constructor registers this object as a builtin, so each opcode that
 * isValidCommand accepts is handled by execute. execute pops its arguments from the end of the
 * vector, so the argument a script pushes last is read first. In the attack cases,
 * context.character receives the hit and its opponent's stats supply attack, level, accuracy and
 * crit. A miss from opcode 20 (state 1) makes opcodes 23, 29, 30 and 31 do nothing.
 */
package unnamed;

import app.GameManager;

import java.util.Vector;

public final class BattleActionHandler implements Builtin {

	/**
	 * Owns this handler as a builtin and runs each bound script.
	 */
	private final Interpreter argReader = new Interpreter();

	/**
	 * Stored by bind; every opcode case except the default reads it, so execute must only run
	 * after bind.
	 */
	private SkillData context;

	/**
	 * Outcome code set in this file: -1 after bind, 0 hit landed, 1 missed, 2 blocked, 3 from
	 * opcode 21, 4 no trick found, 5 from applyAttack, 7 from opcode 33.
	 */
	public int state;
	public int value;
	
	/**
	 * Becomes -1 when a status fails to attach, and then opcode 29 does nothing for the rest of
	 * the run.
	 */
	private int skipFlag;

	/**
	 * Static, so one flag is shared by every handler; opcode 33 clears it and then sets it when
	 * the fixed value is chosen.
	 */
	public static boolean useFixedValue = false;

	BattleActionHandler() {
		argReader.addBuiltin(this);
	}

	/**
	 * Clears the previous run's results before the script starts at statement 0.
	 */
	final void bind(SkillData ctx, CharacterList args) {
		state = -1;
		skipFlag = 0;
		value = 0;
		this.context = ctx;
		argReader.runStatements(args, ctx.script, 0);
	}
	
	/**
	 * Accepts opcode 209 plus 19 through 33 inclusive, 16 opcodes in all.
	 */
	public final boolean isValidCommand(int opcode) {
		return opcode == 209
				|| (opcode >= 19 && opcode <= 33);
	}

	/**
	 * Only opcode 19 returns a value; every other case returns null.
	 */
	public final Object execute(Vector args, int opcode) {
		switch (opcode) {
		case 19: {
			String s = Interpreter.removeLast(args).toString();
			return new ScriptValue(context.caster.getStat(s));
		}

		case 20: {
			// Pops in reverse push order: useDefense, hit, sureHit, then finishing.
			boolean useDefense = ((ScriptValue) Interpreter.removeLast(args)).getFlag();
			int hit = ((ScriptValue) Interpreter.removeLast(args)).getNumber();

			boolean sureHit = ((ScriptValue) Interpreter.removeLast(args)).getFlag();
			boolean finishing = ((ScriptValue) Interpreter.removeLast(args)).getFlag();

			byte i = context.getRank();

			// A finishing blow on a target under 1500 HP deals a flat 1500 and skips the block
			// check and every roll.
			if (finishing && context.character.stats.getCurrentHp() < 1500) {
				state = 0;
				value = -1500;
				break;
			}
			Hero hero = context.character;
			// a type 8 modifier aimed at this rank (or at every rank) blocks the hit
			boolean blocked = false;
			// Modifiers are only scanned when critDamageBonus is positive; a direction of -1
			// matches every rank.
			if (hero.stats.critDamageBonus > 0) {
				CharacterList list = hero.stats.getEffects((byte) 8);
				for (int j = 0; j < list.size(); j++) {
					Modifier modifier = (Modifier) list.get(j);
					if (modifier.direction == -1 ? true : modifier.direction == i) {
						blocked = true;
						break;
					}
				}
			}
			if (!blocked) {
				int baseHit = hit;
				Gear defenderStats = context.character.stats;
				Gear attackerStats = context.character.opponent.stats;

				int attackerLevel = FixedMath.intToFixed(attackerStats.getStat("level"));
				int defenderLevel = FixedMath.intToFixed(defenderStats.getStat("level"));
				int attackerAccuracy = FixedMath.intToFixed(attackerStats.getStat("mingzhong"));

				int defenderEvasion = FixedMath.intToFixed(defenderStats.getStat("miss"));

				int levelGap = FixedMath.subtract(attackerLevel, defenderLevel);

				int levelFactor = FixedMath.multiply(levelGap, FixedMath.parseFixed("0.02"));
				int accuracyFactor = FixedMath.add(FixedMath.parseFixed("0.85"),
						FixedMath.divide(attackerAccuracy, FixedMath.intToFixed(100)));
				int evasionFactor = FixedMath.subtract(FixedMath.intToFixed(1), FixedMath.divide(
						defenderEvasion, FixedMath.intToFixed(100)));

				// hitChance = 100 * (gap*0.02 + 0.85 + acc/100) * (1 - eva/100); levels 10 vs 8,
				// acc 5, eva 10 give 100 * 0.94 * 0.9 = 84.6 before fixedToInt.
				int hitChance = FixedMath.fixedToInt(FixedMath
						.multiply(FixedMath.intToFixed(100), FixedMath.multiply(FixedMath
								.add(levelFactor, accuracyFactor), evasionFactor)));

				System.out.print((new StringBuffer()).append("\u653b\u51fb\u6982\u7387:")
						.append(hitChance).append("\n").toString());
				// A failed roll sets state 1 and leaves value as it was.
				if (!sureHit) {
					if (!GameUtils.rollPercent(hitChance)) {
						state = 1;
						break;
					}
				}
				// reduction = 1 - (def*0.005*0.85) / (def*0.005 + 1); def 200 gives 1 - 0.85/2 =
				// 0.575, so attack 100 plus hit 20 becomes 120 * 0.575 = 69.
				if (useDefense) {
					int attack = attackerStats.getStat("act");
					int defense = defenderStats.getStat("def");

					int reduction = FixedMath.subtract(FixedMath.intToFixed(1), FixedMath.divide(
							FixedMath.multiply(FixedMath.multiply(FixedMath.intToFixed(defense), FixedMath.parseFixed("0.005")),
									FixedMath.parseFixed("0.85")), FixedMath.add(
									FixedMath.multiply(FixedMath.intToFixed(defense), FixedMath.parseFixed("0.005")),
									FixedMath.intToFixed(1))));

					hit = FixedMath.fixedToInt(FixedMath.multiply(FixedMath.intToFixed(attack + baseHit),
							reduction));
				}
				int critChance = context.character.opponent.stats.getStat("baoji");
				// A crit multiplies by 1.8 and sets the attacker's comboCount to 2.
				if (GameUtils.rollPercent(critChance)) {
					hit = FixedMath.fixedToInt(FixedMath.multiply(FixedMath.intToFixed(hit),
							FixedMath.parseFixed("1.8")));
					context.character.opponent.comboCount = 2;
				}
				// A script hit of -1 leaves value and state unchanged, although the rolls and the
				// comboCount change still happen.
				if (baseHit != -1) {
					value = -hit;
					state = 0;
				}
			} else {
				state = 2;
			}
			break;
		}

		// Pops val, discards one argument, then reads flag and baseValue; with flag set, base 10,
		// attack 250 and val 40 give 10 + 10000/100 = 110.
		case 21: {
			int val = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			Interpreter.removeLast(args);
			boolean flag = ((ScriptValue) Interpreter.removeLast(args)).getFlag();

			int baseValue = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			int damage;
			if (flag)
				damage = baseValue + context.character.stats.getAttack() * val
						/ 100;
			else
				damage = baseValue + val;
			value = damage;
			state = 3;
			break;
		}

		case 22: {
			int level = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			int chance = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			// Only raises comboCount, and only when the roll succeeds and level is higher than the
			// current one.
			if (GameUtils.rollPercent(chance) && level > context.character.opponent.comboCount)
				context.character.opponent.comboCount = (byte) level;
			break;
		}

		case 23: {
			int type = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			boolean bool = ((ScriptValue) Interpreter.removeLast(args)).getFlag();
			if (state == 1)
				break;
			// With bool set, value -200 and type 30 give counterDamage -(-6000/100) = 60;
			// otherwise type is added to the current counterDamage.
			if (bool)
				context.character.opponent.counterDamage = -(value * type / 100);
			else
				context.character.opponent.counterDamage += type;
			break;
		}

		case 24:
			splitTags(args);
			break;

		case 25:
			context.character.clearCooldowns();
			break;

		case 26: {
			int amount = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			// Any nonzero amount is passed as true.
			context.character.recover(amount != 0);
			break;
		}

		case 27:
			// When the context is finished, nothing is popped; a null fifth argument gives
			// duration 0.
			if (!context.finished) {
				int sn = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				int sx = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				int sy = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				int ss = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				Object o = Interpreter.removeLast(args);
				int amt = o == null ? 0 : ((ScriptValue) o).getNumber();
				Modifier modf = new Modifier();
				modf.type = (byte) sn;
				modf.slot = sx;
				modf.direction = sy;
				modf.amount = ss;
				modf.duration = (short) amt;
				context.addEffect(modf);
			}
			break;

		case 28: {
			int trickId = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			Object obj = Interpreter.removeLast(args);
			int param = obj == null ? 0 : ((ScriptValue) obj).getNumber();
			Hero trick = GameManager.heroLib.findTrick(
					context.character.faction, trickId, param, false);
			if (trick == null) {
				state = 4;
			} else {
				// The cast effect is only attached when effectId is positive, and it is created
				// paused.
				if (context.effectId > 0) {
					TargetAction action = new TargetAction(this, trick);
					GameScreenController effect = Hero.createEffect(context.effectId, 1,
							context.character, action);
					effect.setPlaying(false);
					trick.addCastEffect(effect);
				}
			}
			break;
		}

		case 29:
			if (skipFlag != -1 && state != 1) {
				int chance = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				// resistChance = chance * (1 - dikang/100); chance 60 with dikang 25 gives 45.
				// Targeting bits 4 and 2 bypass this roll.
				int resist = FixedMath.subtract(FixedMath.intToFixed(1), FixedMath.divide(
						FixedMath.intToFixed(context.character.stats.getStat("dikang")), FixedMath.intToFixed(100)));
				int resistChance = FixedMath.fixedToInt(FixedMath.multiply(FixedMath.multiply(FixedMath.divide(
						FixedMath.intToFixed(chance), FixedMath.intToFixed(100)), resist), FixedMath.intToFixed(100)));
				// flags 4 and 2 skip the resistance roll
				if ((context.targetMode & 4) == 0 && (context.targetMode & 2) == 0
						&& !GameUtils.rollPercent(resistChance)) {
					// On a failed roll the status arguments stay unpopped.
					break;
				}
				int statusId = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				int statusLevel = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
				boolean statusFlag = ((ScriptValue) Interpreter.removeLast(args)).getFlag();
				// Arguments are evaluated left to right, so the first of the two pops fills the
				// second parameter.
				Creature status = GameManager.findBuffByType(statusId,
						((ScriptValue) Interpreter.removeLast(args)).getNumber(),
						((ScriptValue) Interpreter.removeLast(args)).getNumber(),
						statusLevel, statusFlag);
				if (!context.character.addBuff(status)) {
					skipFlag = -1;
				}
			}
			break;

		case 30:
			applyAttack(args);
			break;

		case 31:
			applyAttack(args);
			break;

		case 32: {
			Hero hero = context.character;
			hero.clearCooldowns();
			// Clears cooldowns and all buffs, then marks the hero defeated.
			if (hero.buffs.size() > 0) {
				hero.buffs.clear();
			}
			hero.defeated = true;
			break;
		}

		case 33: {
			int fixedValue = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			boolean useFixed = ((ScriptValue) Interpreter.removeLast(args)).getFlag();
			int result = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			useFixedValue = false;
			if (useFixed) {
				result = fixedValue;
				useFixedValue = true;
			}
			value = result;
			state = 7;
			break;
		}

		case 209: {
			int soundId = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
			context.character.soundId = (short) soundId;
			break;
		}

		default:
			break;
		}
		return null;
	}

	/**
	 * Does nothing after a miss; otherwise value = base + spellPower*attackValue/100 with the
	 * flag, e.g. 5 + 120*50/100 = 65, or base + attackValue without it.
	 */
	private final void applyAttack(Vector args) {
		if (state == 1)
			return;
		int attackValue = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
		boolean scaleWithHp = ((ScriptValue) Interpreter.removeLast(args)).getFlag();
		int baseDamage = ((ScriptValue) Interpreter.removeLast(args)).getNumber();

		int damageType;
		if (scaleWithHp)
			damageType = baseDamage + context.character.stats.getSpellPower() * attackValue / 100;
		else
			damageType = baseDamage + attackValue;

		value = damageType;
		state = 5;
	}

	/**
	 * Each comma-separated piece is parsed as a number and that buff id is removed.
	 */
	private final void splitTags(Vector args) {
		String tagsArray[] = GameUtils.splitString(((ScriptValue)Interpreter.removeLast(args))
				.toString(), ',');
		for (int i = 0; i < tagsArray.length; i++) {
			context.character.removeBuffById(GameUtils.parseNumber(tagsArray[i]));
		}
	}
}
