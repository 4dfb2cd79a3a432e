#!/usr/bin/env python3
"""Writes the game's data and placeholder art under src/main/resources/res/, in the byte layouts
their readers parse (ConfigTable, ResourcePack, Sprite2, SpriteSheet, ItemRegistry, ResourceTable,
SkillData, EquipSlots, GameEntity, QuestLog, MapLoader, Game, Interpreter).
Art is plain single-colour PNGs of the sizes the code draws. Run from the project root.
Last, the tests' story blocks under src/test/resources/res/script/."""
import os
import struct
import zlib

ROOT = 'src/main/resources'


def put(path, data):
    path = ROOT + path
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def b(v): return struct.pack('>b', v)
def B(v): return struct.pack('>B', v)
def h(v): return struct.pack('>h', v)
def i32(v): return struct.pack('>i', v)
def z(v): return b'\x01' if v else b'\x00'


def utf(s):
    e = s.encode('utf-8')
    return h(len(e)) + e


def png(w, hgt, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(hgt))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, hgt, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def pack(blocks):
    """ResourcePack: short n; n x (short id, short length); the blocks."""
    out = h(len(blocks))
    for bid, data in blocks:
        out += h(bid) + h(len(data))
    return out + b''.join(d for _, d in blocks)


def sprite(tiles, frames, actions):
    """Sprite2: tiles (x,y,w,h); frames (parts [(tile,dx,dy,transform)], boxes [(x,y,w,h)], points [(x,y)]);
    actions [[(frame, hold)]]."""
    out = h(len(tiles)) + b''.join(h(x) + h(y) + h(w) + h(hh) for x, y, w, hh in tiles)
    out += h(len(frames))
    for parts, boxes, points in frames:
        out += b(len(parts)) + b''.join(h(t) + h(dx) + h(dy) + b(tr) for t, dx, dy, tr in parts)
        out += b(len(boxes)) + b''.join(h(x) + h(y) + h(w) + h(hh) for x, y, w, hh in boxes)
        out += b(len(points)) + b''.join(h(x) + h(y) for x, y in points)
    out += h(len(actions))
    for steps in actions:
        out += b(len(steps)) + b''.join(h(f) + b(hold) for f, hold in steps)
    return out


def panel_sprite(w, hgt, count):
    """A sheet whose every action is one frame: the whole image centred, three layout boxes, four points."""
    boxes = [(-w // 2 + 8, -hgt // 2 + 8, w - 16, hgt // 2 - 16), (-w // 2 + 8, 0, w - 16, hgt // 4 - 4),
             (-w // 2 + 8, hgt // 4, w - 16, hgt // 4 - 8)]
    points = [(0, 0), (0, -hgt // 4), (w // 4, 0), (0, hgt // 4)]
    frame = ([(0, -w // 2, -hgt // 2, 0)], boxes, points)
    return sprite([(0, 0, w, hgt)], [frame], [[(0, 1)] for _ in range(count)])


def actor_sprite(w, hgt):
    """Actor: 0-7 stand/walk down, up, left, right; 8 attack, 9 cast (a frame with a collision box),
    10 hurt, 11 death."""
    still = ([(0, -w // 2, -hgt, 0)], [], [(0, 0), (0, -hgt), (-w, -hgt // 2), (0, -hgt - 8)])
    hit = ([(0, -w // 2, -hgt, 0)], [(-w // 2, -hgt, w, hgt)], still[2])
    strike = [(0, 3), (1, 3), (0, 3)]
    return sprite([(0, 0, w, hgt)], [still, hit],
                  [[(0, 4)]] * 8 + [strike, strike, [(0, 6)], [(0, 6)]])


def colours():
    """A different colour for each image: hues around the wheel, three levels of brightness."""
    n = 0
    while True:
        hue, level = (n * 37) % 360, (220, 150, 90)[n // 10 % 3]
        x = level * (60 - abs(hue % 120 - 60)) // 60
        yield [(level, x, 0), (x, level, 0), (0, level, x), (0, x, level), (x, 0, level), (level, 0, x)][hue // 60]
        n += 1


COLOURS = colours()


def art(path, w, hgt):
    put(path, png(w, hgt, next(COLOURS)))


# ---- settings ------------------------------------------------------------------------------------
CONFIG = [('sw', '240'), ('sh', '320'), ('tick', '80'), ('stringMiaobian', 'false'), ('loadResData', 'false'),
          ('readPng', 'false'), ('saveScript', 'false'), ('taskFollowMode', 'false'), ('gtype', '1'),
          ('map', '1'), ('gold', '100'), ('fristFlash', '1'), ('exptime', '1'), ('reliveGold', '10'),
          ('openJuqing', 'false'), ('openDuck', 'false'), ('openfly', 'false')]
put('/res/nopage/config.bin', b(len(CONFIG)) + b''.join(utf(k) + utf(v) for k, v in CONFIG))

# ---- splash and menu art -------------------------------------------------------------------------
art('/res/ui/logo.png', 80, 40)
put('/res/ui/logo.sprite', sprite([(0, 0, 80, 40)], [([(0, -40, -20, 0)], [], [])], [[(0, 30)]]))
art('/res/nopage/bg.png', 240, 320)
art('/res/nopage/gameLogo.png', 100, 40)
art('/res/nopage/logo.png', 40, 20)
art('/res/back.png', 240, 320)
art('/res/ui/select.png', 120, 20)
art('/res/nopage/last.png', 240, 320)
# a MIDI file with one note: menu music
track = b'\x00\x90\x3c\x40\x60\x80\x3c\x40\x00\xff\x2f\x00'
put('/res/menu.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)

# ---- screen sprites and ui images ----------------------------------------------------------------
art('/res/ui/uiSpriteX.png', 200, 260)
put('/res/ui/uiSpriteX.sprite', panel_sprite(200, 260, 64))
art('/res/ui/runUISpriteX.png', 16, 16)
put('/res/ui/runUISpriteX.sprite', panel_sprite(16, 16, 16))
art('/res/ui/font.png', 16, 12)
put('/res/ui/font.sprite', panel_sprite(16, 12, 64))
for d in ('ui', 'nopage'):
    art('/res/%s/shuzi4.png' % d, 88, 10)   # 11 glyphs 8 wide: 0-9 and the minus sign
    art('/res/%s/uihead.png' % d, 96, 32)   # three faces
art('/res/nopage/num3.png', 88, 10)
art('/res/nopage/num4.png', 88, 10)
art('/res/nopage/icon.png', 64, 64)         # 16x16 icons
art('/res/nopage/notch0.png', 22, 22)
art('/res/nopage/notch1.png', 22, 22)
art('/res/nopage/action_icon.png', 80, 16)  # five markers
art('/res/nopage/fh.png', 16, 16)
for n in range(1, 6):
    art('/res/nopage/h%d.png' % n, 40, 40)   # speaker portraits by palette
put('/res/nopage/fh.sprite', panel_sprite(16, 16, 8))
art('/res/ui/gemstone.png', 12, 12)
art('/res/ui/playername.png', 40, 96)       # six name plates
art('/res/ui/ex.png', 80, 6)
art('/res/ui/why.png', 16, 16)
art('/res/ui/leveldic.png', 16, 16)
art('/res/ui/itempanel.png', 100, 40)
art('/res/ui/mount.png', 32, 32)
put('/res/ui/mount.sprite', sprite([(0, 0, 32, 32)], [([(0, -16, -32, 0)], [], [])], [[(0, 12)]]))

# ---- battle -------------------------------------------------------------------------------------
art('/res/fight.png', 240, 320)
art('/res/ui/selectlv.png', 16, 16)
put('/res/ui/figSelect.sprite', panel_sprite(16, 16, 4))
art('/res/ui/fignum2.png', 88, 10)
art('/res/ui/fignum3.png', 88, 10)
art('/res/ui/wrod.png', 32, 24)               # two words: miss, block
# a floating number: rises for twelve frames, then leaves
put('/res/ui/numberSpeci.sprite', sprite([(0, 0, 8, 10)], [([(0, 0, -2 * k, 0)], [], []) for k in range(12)],
                                         [[(k, 1) for k in range(12)]]))
art('/res/ui/playerUI.png', 240, 60)
art('/res/ui/fly.png', 16, 16)
art('/res/ui/hpstate.png', 60, 6)
art('/res/ui/head.png', 96, 32)
art('/res/ui/anger.png', 12, 30)
art('/res/ui/fighthp.png', 60, 5)
art('/res/ui/fightex.png', 60, 3)
art('/res/ui/fightUI.png', 200, 60)
put('/res/ui/fightUI.sprite', panel_sprite(200, 60, 16))
art('/mingguai.png', 16, 16)
put('/mingguai.sprite', sprite([(0, 0, 16, 16)], [([(0, -8, -16, 0)], [(-8, -16, 16, 16)], [(0, 0)])], [[(0, 4)]]))

# ---- models (mode.bin and /res/mode/) ------------------------------------------------------------
art('/res/mode/0.png', 16, 32)
art('/res/mode/1.png', 16, 32)
art('/res/mode/2.png', 24, 24)
art('/res/mode/3.png', 32, 32)
put('/res/mode/0.bin', actor_sprite(16, 32))
put('/res/mode/1.bin', actor_sprite(24, 24))
put('/res/mode/2.bin', actor_sprite(32, 32))
WALK = bytes([0, 1, 2, 3, 4, 5, 6, 7])


def model(sprite_id, image, side, walk=True, speed=2, homing=False):
    # weapon slot, sprite, image, side, states 0..8, walk table, speed, effect placement, homing
    states = bytes([0, 10, 11, 11, 8, 9, 8, 9, 0])
    return (b(0) + h(sprite_id) + h(image) + b(side) + states + z(walk) + (WALK if walk else b'')
            + b(speed) + b(1) + z(homing))


MODES = [(1, model(0, 0, 1)), (2, model(0, 1, 1)), (3, model(1, 2, 2)), (137, model(2, 3, 1, speed=4)),
         (63, model(1, 2, 1, walk=False)), (53, model(2, 3, 1, walk=False)), (54, model(2, 3, 1, walk=False)),
         (139, model(2, 3, 1, walk=False, homing=True))]   # an effect that flies to its target
put('/res/nopage/mode.bin', h(len(MODES)) + h(4) + b''.join(h(i) + h(len(d)) for i, d in MODES)
    + b''.join(d for _, d in MODES))

def string(s): return b(3) + utf(s)
def number(n): return b(2) + i32(n)
def call(code, *args): return b(4) + h(code) + b(len(args)) + b''.join(b(1) + a for a in args) + b(0)
def program(*statements): return b(0) + h(len(statements)) + b''.join(statements)   # no functions; also embedded


# ---- tables --------------------------------------------------------------------------------------
def texts(lines): return h(len(lines)) + b''.join(utf(s) for s in lines)


put('/res/nopage/namelib.bin', texts(['勇者', '商人', '史莱姆', '村长', '宝箱', '向导']))
put('/res/nopage/tipLib.bin', texts(['去村子北边看看吧。', '和商人谈谈。', '去找村长，挑战首领。', '用结界之力保护队伍。']))   # stages 1-4

ATTRS = [(1, '力量', 'liliang'), (2, '智力', 'zhili'), (3, '体质', 'tizhi'), (4, '敏捷', 'minjie'),
         (5, '生命', 'hp'), (6, '法力', 'mp'), (7, '攻击', 'act'), (8, '防御', 'def'), (9, '命中', 'mingzhong'),
         (10, '暴击', 'baoji'), (11, '躲闪', 'miss'), (12, '抗性', 'dikang'), (13, '本能', 'benneng'),
         (14, '速度', 'sudu')]
# primaries and what they give: (slot, [(derived kind, multiplier)]); then plain records
GROUPS = [(1, [(7, 2)]), (2, [(6, 5)]), (3, [(5, 10), (8, 1)]), (4, [(14, 1), (11, 1)])]
PLAIN = [9, 10, 12, 13]
attrib = b(len(ATTRS)) + b''.join(b(i) + utf(c) + utf(l) for i, c, l in ATTRS)
attrib += b(len(GROUPS) + len(PLAIN))
for slot, derived in GROUPS:
    attrib += z(True) + b(slot) + b(len(derived)) + b''.join(b(k) + h(m) for k, m in derived)
for kind in PLAIN:
    attrib += z(False) + b(kind)
put('/res/nopage/attrib.bin', attrib)


def stat(attr, value): return ((attr & 0xff) << 24) | (abs(value) & 0x7fffff) | ((1 << 23) if value < 0 else 0)


def item(iid, name, frame, price, level, stats, skill, type_, flags, slot=0, stack=3, text='', rarity=0):
    return (h(iid) + utf(name) + h(frame) + i32(price) + h(level) + b(len(stats)) + b''.join(i32(s) for s in stats)
            + h(skill) + b(0) + b(0) + b(slot) + b(type_) + h(flags) + b(stack) + utf(text) + b(rarity))


ITEMS = [item(1, '木剑', 2, 50, 1, [stat(7, 5)], 0, 2, 2, text='普通的木剑'),
         item(2, '布衣', 3, 40, 1, [stat(8, 3)], 0, 2, 16, text='普通的布衣'),
         item(3, '药水', 4, 10, 1, [], 3, 4, 0, text='恢复生命'),
         item(4, '红宝石', 5, 80, 1, [stat(1, 2)], 0, 8, 0, text='可以镶嵌'),
         item(5, '信件', 6, 0, 1, [], 0, 16, 0, stack=0, text='村长的信'),
         item(6, '力量果', 7, 30, 1, [stat(1, 1)], 0, 4, 0, slot=1, text='力量永久加一')]
put('/res/nopage/item.bin', h(len(ITEMS)) + b''.join(ITEMS))


def boolean(v): return b(5) + z(v)


def trick(tid, name, frame, enabled, target_mode, kind, power, sp, scope, pose, target, script=b'',
          max_count=1, damage=0, text='', resource=0):
    body = (h(tid) + utf(name) + h(frame) + b(1) + b(enabled) + b(target_mode) + b(kind) + h(power) + h(sp)
            + b(scope) + b(pose) + b(target) + h(len(script)) + script + b(max_count) + b(damage) + utf(text)
            + b(resource))
    return body


HIT = program(call(20, boolean(True), number(10), boolean(False), boolean(False)))
HEAL = program(call(21, number(30), number(0), boolean(False), number(0)))
TRICKS = [trick(1, '攻击', 1, 1, 1, 0, 0, 0, 1, 4, 1, HIT, text='近身攻击'),
          trick(2, '射击', 1, 1, 1, 0, 0, 0, 1, 5, 2, HIT, text='远程攻击'),
          trick(3, '治疗', 4, 1, 4, 0, 0, 0, 1, 5, 2, HEAL, text='恢复生命'),
          trick(4, '火球', 8, 1, 1, 0, 0, 5, 1, 5, 2, HIT, text='远程法术'),
          trick(82, '使用', 4, 1, 4, 0, 0, 0, 1, 5, 2, text='使用物品')]
# the six barriers (结界, Skill), three levels each, from trick 59: a lasting modifier on the owner (BattleActionHandler 27:
# type 10 regeneration, type 1 a stat slot raised by an amount)
BARRIER = [(10, 0, (0, 0, 0)), (1, 12, (2, 4, 6)), (1, 2, (10, 20, 30)), (1, 1, (10, 20, 30)), (1, 3, (10, 20, 30)),
           (1, 4, (10, 20, 30))]
for n, (kind, slot, amounts) in enumerate(BARRIER):
    for lv in range(3):
        TRICKS.append(trick(59 + n * 3 + lv, '结界', 4, 1, 4, 0, 0, 0, 1, 5, 2, program(call(
            27, number(kind), number(slot), number(1), number(amounts[lv])))))
put('/res/nopage/trick.bin', h(len(TRICKS)) + b''.join(TRICKS))


def hero(hid, name_id, sprite_id, kind, face, level, growth, skills, slots, drops):
    out = h(hid) + h(name_id) + h(sprite_id) + b(kind) + b(face) + b(1) + b(level)
    out += b(len(growth)) + b''.join(b(s) + h(base) + h(step) for s, base, step in growth)
    out += b(len(skills)) + b''.join(h(s) for s in skills)
    out += b(len(slots)) + b''.join(h(s) for s in slots)
    out += b(len(drops)) + b''.join(b(len(d)) + b''.join(h(v) for v in d) for d in drops)
    return out


GROWTH = [(1, 5, 2), (2, 3, 1), (3, 5, 2), (4, 4, 1), (9, 80, 0), (10, 5, 0), (12, 5, 0), (13, 10, 1)]
HEROES = [hero(1, 1, 1, 0, 1, 1, GROWTH, [4], [2, 16, 0], []),
          hero(2, 4, 2, 0, 2, 1, GROWTH, [1], [2, 16, 0], []),
          hero(10, 3, 3, 0, 3, 1, [(1, 3, 1), (3, 2, 1), (4, 2, 1), (9, 70, 0)], [1], [],
               [[0, 3, 1, 50], [1, 20, 1], [2, 30, 1]])]
put('/res/nopage/hero.bin', h(len(HEROES)) + b''.join(HEROES))

put('/res/nopage/buff.bin', h(0))
# one quest (QuestLog.load): the merchant asks for one slime (quest step 2: template 10, once), pays 50 gold and a potion
QUEST = (h(1) + utf('讨伐史莱姆') + h(0) + h(51) + h(51) + h(0) + utf('打败一只史莱姆') + h(50) + h(1) + h(0)
         + b(1) + h(3) + b(1) + b(2) + h(10) + h(1) + h(0) + b(0) + h(0))
put('/res/nopage/mission.bin', h(1) + QUEST)
put('/res/nopage/shoplist.bin', pack([(1, b(0) + h(1) + h(0) + h(0) + b(0) * 4),    # weapons
                                     (2, b(0) + h(3) + h(4) + h(0) + b(0) * 4),    # potions and gems, also in battle
                                     (3, b(0) + h(2) + h(0) + h(0) + b(0) * 4)]))  # armour


def entity(mode, eid, name, x, y, map_id, template, direction=-1, text='', actions=b'', count=0):
    out = b(mode) + h(eid) + h(name) + h(x) + h(y) + z(True) + h(map_id) + h(template) + b(direction)
    if mode in (1, 2):
        out += utf(text) + b(count) + actions
    return out


NPC_ACTIONS = (b(2) + utf('武器') + h(1)
               + b(8)
               + b(1) + utf('对话') + h(2) + utf('juqing')
               + b(2) + utf('防具') + h(3)
               + b(2) + utf('药品') + h(2))
ELDER_ACTIONS = b(1) + utf('挑战首领') + h(4) + utf('juqing')
# the guide's talk menu: one juqing block per panel that only a script opens (10-15)
GUIDE = ['背包', '装备', '结界', '任务', '教程', '邮件']
GUIDE_ACTIONS = b''.join(b(1) + utf(label) + h(10 + n) + utf('juqing') for n, label in enumerate(GUIDE))
NPCS = [entity(0, 50, 1, 160, 160, 1, 1),
        entity(1, 51, 2, 96, 96, 1, 2, text='欢迎光临！', actions=NPC_ACTIONS, count=5),
        entity(1, 52, 4, 64, 224, 1, 1, text='村子的东边有首领。', actions=ELDER_ACTIONS, count=1),
        entity(1, 53, 5, 240, 64, 1, 63, actions=b(7) + i32(1) + h(3) + i32(50), count=1),   # a chest: a potion, 50 gold
        entity(1, 54, 6, 176, 96, 1, 1, text='我可以带你看看各个界面。', actions=GUIDE_ACTIONS, count=len(GUIDE))]
put('/res/nopage/npc.bin', h(len(NPCS)) + b''.join(NPCS))

# ---- maps ---------------------------------------------------------------------------------------
W, H = 20, 20
art('/res/map/resource/tiles.png', 32, 16)   # tile 0 floor, tile 1 wall


def game_map(entries, monsters):
    """A walled W x H field; entries (x, y, w, h, index, target map, target tile x, y); monsters (x, y)."""
    walls = [[x in (0, W - 1) or y in (0, H - 1) for x in range(W)] for y in range(H)]
    data = h(W) + h(H) + bytes(1 if walls[y][x] else 0 for y in range(H) for x in range(W))
    data += b''.join(z(walls[y][x]) for y in range(H) for x in range(W))
    data += b(len(entries)) + b''.join(h(x) + h(y) + h(w) + h(hh) + h(i) + h(m) + b(tx) + b(ty)
                                        for x, y, w, hh, i, m, tx, ty in entries)
    data += b(len(monsters)) + b''.join(h(x) + h(y) for x, y in monsters)
    return data + b(0)                       # decorations


# map config: tileset, music, encounter monsters (template, level)
put('/res/nopage/mapconfig.bin', pack([(1, utf('tiles') + utf('') + b(1) + h(10) + b(1)),
                                      (2, utf('tiles') + utf('') + b(0))]))
put('/res/map/data/1.bin', game_map([(288, 144, 16, 32, 1, 2, 2, 10)], [(280, 280)]))
put('/res/map/data/2.bin', game_map([(16, 144, 16, 32, 2, 1, 17, 10)], []))

# ---- story scripts -------------------------------------------------------------------------------


OPENING = program(call(200, string('这是哪里？我要四处看看。')),
                  call(229, number(192), number(32), number(32), number(32), number(1), number(3)),   # a trigger area
                  call(230, number(1)),                                                              # story hint 1
                  call(212, number(1)))
TALK = program(call(200, string('需要什么尽管说。'), number(51), number(1), number(2)),   # text, portrait, palette, name
               call(231, number(1)), call(230, number(3)))                                # offers quest 1
FOUND = program(call(200, string('地上有什么东西在发光。')), call(230, number(2)))
BOSS_TALK = program(call(200, string('首领就在前面，小心！'), number(52), number(1), number(4)),
                    call(213, number(1)),                                                   # the boss battle
                    call(200, string('你打败了首领！结界之力为你开启。'), number(52), number(1), number(4)),
                    call(254, number(1)), call(230, number(4)))                            # the barrier panel works
PANELS = [program(call(255, string('bag'))), program(call(255, string('equip'))), program(call(255, string('jiejie'))),
          program(call(256, number(1))), program(call(258, number(0))),
          program(call(241, number(2), boolean(True)), call(243, number(1)))]   # a flag, then the mail
put('/res/script/juqing.bin', pack([(1, OPENING), (2, TALK), (3, FOUND), (4, BOSS_TALK)]
                                   + [(10 + n, block) for n, block in enumerate(PANELS)]))

# sms.bin (ItemSpec): one mail; sending it runs MailScreen's commands (500 story, 502 experience rate, 503 flying)
MAIL = program(call(500), call(502, number(2)), call(503))
put('/res/nopage/sms.bin', h(1) + b(1) + utf('开启剧情、坐骑与双倍经验') + b(2) + z(False) + z(False) + h(len(MAIL)) + MAIL
    + z(True) + utf('剧情和坐骑已开启，经验加倍。'))


def function(fid, *statements): return h(fid) + b(0) + h(len(statements)) + b''.join(statements)


# boss.bin (BattleScreen): function 1000 sets the battle up (a level 3 slime, gold, experience, a potion);
# the statements run each turn: the enemies act
BOSS = (b(1) + function(1000, call(101, number(2), number(10), number(3)), call(107, number(1), number(100)),
                        call(107, number(2), number(50)), call(107, number(0), number(3), number(1)))
        + h(1) + call(109))
put('/res/script/boss.bin', pack([(1, BOSS)]))

# ---- test data: story blocks for the commands no shipped script uses (src/test/resources) --------------------------
ROOT = 'src/test/resources'
put('/res/script/story.bin', pack([
    (1, program(call(205, number(139), number(160), number(100), number(160), number(200), boolean(True)),  # homing
                call(6, string('homed'), boolean(True)))),
    (2, program(call(214, number(3), number(1), number(1), number(96), number(160), number(32), number(32)))),
    (3, program(call(237, number(51)))),
    (4, program(call(237, number(50)))),
    (5, program(call(202, number(5000), number(5000), number(40)), call(6, string('panned'), boolean(True)))),
    (6, program(call(100, number(-2)), call(9999)))]))   # put before the boss script's turn statements
