// Stand-in for the app's fantasy API server (the maker's server, which can't be had), for runs and
// tests on this machine. One small stateful program, node's http/url/crypto only, all state in
// memory. It serves every endpoint the models call (Constants.*_URI), in the JSON shapes they parse,
// plus the news feed utils.FeederClient reads (GET /api/v1/feed). Errors are {"error": "..."} with
// a 4xx status. Seed: made-up players on made-up pro teams; their weekly stats come from a seeded
// PRNG, so every run has the same numbers. A league's other teams are this server's own computer
// teams: each GET of a league still filling adds one; they pick when on the clock and answer trades.
// Start: node stubs/fantasy-api/server.js (port FANTASY_API_PORT, default 8085, on 127.0.0.1).
'use strict';
const http = require('http');
const url = require('url');
const crypto = require('crypto');

const PORT = process.env.FANTASY_API_PORT || 8085;
const LEAGUE_SIZE = 8;
const TEAM_SIZE = 12;                 // 10 starters + 2 bench
const CURRENT_WEEK = 4;               // weeks 1-3 final, week 4 ongoing
const WEEKS = 16;                     // 14 regular weeks, week 15 semifinals, week 16 placement games
const REGULAR_WEEKS = 14;
const TURN_MS = 60 * 1000;
const POSITIONS = [{ name: 'QB', number: 2 }, { name: 'RB', number: 2 }, { name: 'WR', number: 4 }, { name: 'TE', number: 2 }];
const SEED_COUNTS = { QB: 24, RB: 28, WR: 44, TE: 24 };
const HOUR = 3600 * 1000, DAY = 24 * HOUR;
const START = Math.floor(Date.now() / HOUR) * HOUR;   // the season clock: week 4's early games kicked off 3 h before
const AWARDS = ['waterboy', 'cheerleader', 'vendor', 'scalper', 'trainer', 'ball_boy', 'chicken', 'dragon', 'football',
    'referee', 'streaker', 'intern', 'scout', 'analyst', 'assistant_coach', 'beer_hat_guy', 'cameraman', 'fan_girl',
    'fan_guy', 'head_coach', 'linesman', 'pizza_guy', 'sideline_reporter', 'veteran_coach'];
const WIN_AWARDS = ['football', 'chicken', 'dragon', 'pizza_guy', 'beer_hat_guy', 'linesman', 'cameraman',
    'sideline_reporter', 'analyst', 'assistant_coach', 'head_coach', 'veteran_coach'];   // 1 to 12 wins

// ---------------------------------------------------------------- deterministic numbers
function hash(str) {
    let h = 2166136261;
    for (let i = 0; i < str.length; i++) { h ^= str.charCodeAt(i); h = Math.imul(h, 16777619); }
    return h >>> 0;
}
function rng(key) {   // mulberry32 seeded by the key
    let a = hash(key);
    return () => {
        a = (a + 0x6D2B79F5) | 0;
        let t = Math.imul(a ^ (a >>> 15), 1 | a);
        t = (t + Math.imul(t ^ (t >>> 7), 61 | t)) ^ t;
        return ((t ^ (t >>> 14)) >>> 0) / 4294967296;
    };
}
const r1 = x => Math.round(x * 10) / 10;

// ---------------------------------------------------------------- dates
const pad = n => String(n).padStart(2, '0');
function isoZ(ms) { return new Date(ms).toISOString().slice(0, 19) + 'Z'; }             // yyyy-MM-dd'T'HH:mm:ss'Z'
function isoOffset(ms) { return new Date(ms).toISOString().slice(0, 19) + '+0000'; }    // yyyy-MM-dd'T'HH:mm:ssZ
function twitterDate(ms) {                                                              // EEE MMM dd HH:mm:ss Z yyyy
    const d = new Date(ms);
    return ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'][d.getUTCDay()] + ' ' +
        ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'][d.getUTCMonth()] + ' ' +
        pad(d.getUTCDate()) + ' ' + pad(d.getUTCHours()) + ':' + pad(d.getUTCMinutes()) + ':' + pad(d.getUTCSeconds()) +
        ' +0000 ' + d.getUTCFullYear();
}

// ---------------------------------------------------------------- seed: pro teams, schedule, players
const NFL = [['BAY', 'Bayport Gulls'], ['CED', 'Cedar Falls Lumberjacks'], ['DUN', 'Dunmore Stallions'],
    ['EVG', 'Evergreen Rangers'], ['FTA', 'Fort Ashby Cannons'], ['GRC', 'Granite City Miners'],
    ['HPT', 'Harbor Point Sharks'], ['IRW', 'Ironwood Hammers'], ['JUN', 'Juniper Valley Coyotes'],
    ['KES', 'Kestrel Bay Kestrels'], ['LAK', 'Lakemont Lynx'], ['MER', 'Meridian Comets'],
    ['NGT', 'Northgate Wolves'], ['OAK', 'Oakhaven Owls'], ['PRG', 'Pine Ridge Bears'], ['RVT', 'Riverton Pilots']];
const byeWeek = t => 4 + Math.floor(t / 2);          // two teams off in each of weeks 4-11

function kickoff(week, pair, pairs) {
    if (week === CURRENT_WEEK) {   // first half of this week's games already under way, the rest in two days
        return pair < pairs / 2 ? START - 3 * HOUR + pair * 10 * 60000 : START + 2 * DAY + pair * HOUR;
    }
    return START + (week - CURRENT_WEEK) * 7 * DAY + (pair % 3) * 3 * HOUR;
}
const nflWeeks = {};   // week -> { team index: { vs, at } }; teams on bye are missing
for (let w = 1; w <= WEEKS; w++) {
    const active = NFL.map((_, t) => t).filter(t => byeWeek(t) !== w);
    const rest = active.slice(1), k = (w - 1) % rest.length;
    const circle = [active[0]].concat(rest.slice(k), rest.slice(0, k));
    const n = circle.length, map = {};
    for (let j = 0; j < n / 2; j++) {
        let h = circle[j], a = circle[n - 1 - j];
        if ((j + w) % 2) { const x = h; h = a; a = x; }
        const at = kickoff(w, j, n / 2);
        map[h] = { vs: NFL[a][0], at: at };
        map[a] = { vs: '@' + NFL[h][0], at: at };
    }
    nflWeeks[w] = map;
}

const FIRST = ['Aaron', 'Blake', 'Caleb', 'Dante', 'Eli', 'Felix', 'Grant', 'Hayes', 'Isaiah', 'Jalen', 'Kyle', 'Lamar',
    'Marcus', 'Nolan', 'Owen', 'Parker', 'Quincy', 'Reed', 'Silas', 'Trent', 'Tyrell', 'Victor', 'Wade', 'Xavier', 'Zane',
    'Brody', 'Cody', 'Darius', 'Emmett', 'Finn', 'Gideon', 'Hollis'];
const PREFIX = ['Ash', 'Black', 'Brook', 'Card', 'Dun', 'Fair', 'Gold', 'Hart', 'Holl', 'Kings', 'Lang', 'Mar', 'North',
    'Oak', 'Pem', 'Red', 'Stan', 'Thorn', 'Wel', 'Whit'];
const SUFFIX = ['ford', 'well', 'ton', 'by', 'ley', 'wood'];
const STAT_FIELDS = ['pass_yds', 'rush_yds', 'rec', 'rec_yds', 'td', 'int'];
const YARDS = ['pass_yds', 'rush_yds', 'rec_yds'];
const MODEL = {   // expected per game = base + quality * spread
    QB: { pass_yds: [170, 150], rush_yds: [5, 25], td: [1.0, 1.8], int: [1.1, -0.7] },
    RB: { rush_yds: [35, 65], rec: [1, 3.5], rec_yds: [8, 30], td: [0.25, 0.8] },
    WR: { rec: [2, 5], rec_yds: [25, 70], td: [0.2, 0.7], rush_yds: [0, 5] },
    TE: { rec: [1.5, 4], rec_yds: [15, 45], td: [0.15, 0.55] }
};
function points(s) {   // the weights the app's charts use, plus turnovers and two-point conversions
    return r1(s.pass_yds / 20 + s.rush_yds / 5 + s.rec_yds / 5 + s.rec + s.td * 7 + s.tpc * 2 - s.int * 2 - s.fmb * 2);
}
function statsOf(values, week) {
    const s = { week: week, points: 0, pass_yds: 0, rush_yds: 0, rec: 0, rec_yds: 0, td: 0, int: 0, fmb: 0, tpc: 0 };
    Object.assign(s, values);
    s.points = points(s);
    return s;
}
function sumStats(list) {
    const s = statsOf({}, undefined);
    delete s.week;
    for (const x of list) for (const f of STAT_FIELDS.concat('fmb', 'tpc')) s[f] = r1(s[f] + x[f]);
    s.points = r1(list.reduce((sum, x) => sum + x.points, 0));
    return s;
}
function expected(p, f) {
    const m = MODEL[p.position][f];
    return m ? m[0] + m[1] * p.quality : 0;
}
function gameStats(p, week, season) {
    const r = rng(season + ':' + p.id + ':' + week), v = {};
    for (const f of STAT_FIELDS) {
        const e = expected(p, f);
        if (YARDS.includes(f)) { v[f] = Math.round(e * (0.35 + 1.3 * r())); continue; }
        const n = Math.max(4, Math.ceil(e * 2));
        v[f] = 0;
        for (let i = 0; i < n; i++) if (r() < e / n) v[f]++;
    }
    v.fmb = r() < 0.07 ? 1 : 0;
    v.tpc = r() < 0.05 ? 1 : 0;
    return statsOf(v, week);
}
function projection(p, week) {
    if (!nflWeeks[week][p.team]) return statsOf({}, week);
    const r = rng('proj:' + p.id + ':' + week), v = {};
    for (const f of STAT_FIELDS) v[f] = r1(expected(p, f) * (0.9 + 0.2 * r()));
    return statsOf(v, week);
}

const PLAYERS = [], P = {};
Object.keys(SEED_COUNTS).forEach(pos => {
    for (let k = 0; k < SEED_COUNTS[pos]; k++) {
        const i = PLAYERS.length, team = i % NFL.length;
        const p = {
            id: String(101 + i), first_name: FIRST[(i * 7) % FIRST.length],
            last_name: PREFIX[i % PREFIX.length] + SUFFIX[Math.floor(i / PREFIX.length)], position: pos, team: team,
            quality: rng('quality:' + i)(), bye_week: byeWeek(team)
        };
        p.twitter_handle = (p.first_name[0] + p.last_name).toLowerCase() + (10 + i % 80);
        p.weekly = {};
        p.proj = {};
        const last = [];
        for (let w = 1; w <= WEEKS; w++) {
            if (nflWeeks[w][team]) { p.weekly[w] = gameStats(p, w, 2014); last.push(gameStats(p, w, 2013)); }
            p.proj[w] = projection(p, w);
        }
        p.last_season_stats = sumStats(last);
        p.season_projection = sumStats(Object.values(p.proj));
        PLAYERS.push(p);
        P[p.id] = p;
    }
});
const byProjection = (a, b) => P[b].season_projection.points - P[a].season_projection.points || a - b;

// a player's week-w numbers exist once his game has kicked off
function played(p, w, now) {
    const g = nflWeeks[w][p.team];
    return !!g && (w < CURRENT_WEEK || (w === CURRENT_WEEK && g.at <= now));
}
function seasonStats(p, now) {
    const list = [];
    for (let w = 1; w <= CURRENT_WEEK; w++) if (played(p, w, now)) list.push(p.weekly[w]);
    return sumStats(list);
}
function scheduleEntry(p, w) {
    const g = nflWeeks[w][p.team];
    return g ? { vs: g.vs, time: isoZ(g.at) } : null;
}

// ---------------------------------------------------------------- news feed (made from the seed; add/drops add to it)
const FEED = [];
(function () {
    const items = [], r = rng('feed');
    const pick = list => list[Math.floor(r() * list.length)];
    for (const p of PLAYERS) {
        const full = p.first_name + ' ' + p.last_name, team = NFL[p.team];
        const g = nflWeeks[CURRENT_WEEK][p.team], opp = g ? g.vs.replace('@', '') : null;
        const beat = pick([
            full + ' was a full participant in practice on Wednesday.',
            full + ' was limited at practice with an ankle issue and is listed as questionable.',
            'Coach says ' + full + ' has "earned more snaps" after a strong week.',
            full + ' (' + p.position + ') ran with the first team during the open part of practice.',
            opp ? full + ' is expected to start Sunday against ' + opp + '.' : full + ' gets a rest this week: bye.']);
        items.push({ name: team[1] + ' Beat', screen_name: team[0].toLowerCase() + '_beat', role: 'Beat Reporter', text: beat });
        const own = pick([
            'Grateful for everybody in ' + team[1].split(' ').slice(0, -1).join(' ') + '. Let\'s get this W!',
            opp ? 'Film room all week. Ready for ' + opp + '.' : 'Bye week. Recharging.',
            'Recovery day. Back at it tomorrow.',
            'Nothing but love for my teammates. #' + team[0]]);
        items.push({ name: full, screen_name: p.twitter_handle, role: p.position + ', ' + team[1], text: own });
        const done = [];
        for (let w = 1; w < CURRENT_WEEK; w++) if (p.weekly[w]) done.push(p.weekly[w]);
        const desk = pick([
            full + ' projects for ' + p.proj[CURRENT_WEEK].points.toFixed(1) + ' fantasy points in week ' + CURRENT_WEEK + '.',
            full + ' has ' + sumStats(done).points.toFixed(1) + ' fantasy points through week ' + (CURRENT_WEEK - 1) + '.',
            'Start ' + full + '? ' + p.last_name + ' averaged ' + (p.last_season_stats.points / 15).toFixed(1) +
                ' points a game last season.']);
        items.push({ name: 'Fantasy Desk', screen_name: 'fantasydesk', role: 'Analyst', text: desk });
    }
    for (let i = items.length - 1; i > 0; i--) { const j = Math.floor(r() * (i + 1)); const x = items[i]; items[i] = items[j]; items[j] = x; }
    items.forEach((it, k) => {   // id 1001 is the oldest; one item every 13 minutes up to a quarter hour ago
        it.id = 1001 + k;
        it.user_id = String(hash(it.screen_name));
        it.created_at = twitterDate(START - (items.length - k) * 13 * 60000);
        FEED.push(it);
    });
})();

// ---------------------------------------------------------------- state
const users = {}, byEmail = {}, byToken = {}, leagues = {}, byPid = {};
// league ids start from the clock: Parse keeps each league's chats (by league_id) across restarts of this server
const next = { user: 1, league: Date.now(), team: 1, game: 1, trade: 1, cpu: 0 };
const CPU_FIRST = ['Rusty', 'Dusty', 'Buck', 'Hank', 'Skip', 'Moose', 'Chip', 'Ace', 'Duke', 'Gus', 'Red', 'Tank', 'Biff',
    'Sonny', 'Butch', 'Lefty'];
const CPU_LAST = ['Calloway', 'Brennan', 'Ostrowski', 'Delgado', 'McAllister', 'Fairbanks', 'Kowalczyk', 'Tillman',
    'Ridgeway', 'Haverford', 'Pruitt', 'Lindqvist'];

class ApiError extends Error {
    constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new ApiError(status, message); };

function auth(params) {
    const user = byToken[params.token];
    if (!user) fail(401, 'Invalid token. Please sign in again.');
    return user;
}
function hashPassword(password, salt) { return crypto.scryptSync(String(password), salt, 32).toString('hex'); }
function computerUser() {
    const n = next.cpu++;
    const u = {
        id: String(next.user++), name: CPU_FIRST[n % CPU_FIRST.length] + ' ' + CPU_LAST[(n * 5 + Math.floor(n / 16)) % CPU_LAST.length],
        computer: true, current_award: AWARDS[(n * 7) % AWARDS.length]
    };
    users[u.id] = u;
    return u;
}
function teamsOf(user) {
    const list = [];
    for (const lg of Object.values(leagues)) for (const t of lg.teams) if (t.user === user) list.push({ lg: lg, team: t });
    return list;
}
// a user's awards follow from what they have done; computer players keep the one they were given
function awardsOf(user) {
    if (user.computer) return [user.current_award];
    const mine = teamsOf(user), have = new Set(['waterboy', 'intern']);
    if (mine.length) have.add('scalper');
    if (mine.length > 1) have.add('ball_boy');
    if (mine.filter(x => x.lg.is_private).length >= 4) have.add('scout');
    if (user.filled) have.add('referee');
    for (const x of mine) {
        if (x.team.players.length) have.add('vendor');
        if (x.lg.draft.status === 'final') have.add('trainer');
        const st = standings(x.lg).get(x.team.id);
        WIN_AWARDS.slice(0, st.wins).forEach(a => have.add(a));
        if (st.streak >= 3) have.add('streaker');
    }
    return AWARDS.filter(a => have.has(a));
}
function userJson(user, self) {
    const o = { id: user.id, name: user.name, current_award: user.current_award, awards: awardsOf(user) };
    if (self) { o.email = user.email; o.token = user.token; }
    return o;
}

// ---------------------------------------------------------------- leagues, draft, season
function newLeague(user, isPrivate, now) {
    const id = String(next.league++);
    const lg = {
        id: id, is_private: isPrivate, name: isPrivate ? user.name + '\'s League' : 'Public League ' + id, pid: null,
        teams: [], games: [], trades: [],
        draft: { status: 'pending', order: [], pick: 0, current: null, expires: now }
    };
    if (isPrivate) {
        const chars = 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789';
        do { lg.pid = Array.from(crypto.randomBytes(6), b => chars[b % chars.length]).join(''); } while (byPid[lg.pid]);
        byPid[lg.pid] = lg;
    }
    leagues[id] = lg;
    return lg;
}
function addTeam(lg, user, now, byUser) {
    lg.teams.push({ id: String(next.team++), user: user, players: [], starters: new Set() });
    if (lg.teams.length === LEAGUE_SIZE) {   // full: the draft starts, in join order
        if (byUser) byUser.filled = true;
        lg.draft.status = 'ongoing';
        lg.draft.order = lg.teams.map(t => t.id);
        setDrafter(lg, now);
    }
}
function setDrafter(lg, now) {
    const d = lg.draft, n = d.order.length, round = Math.floor(d.pick / n) + 1, i = d.pick % n;
    d.current = d.order[round % 2 ? i : n - 1 - i];   // snake: odd rounds in order, even rounds reversed
    d.expires = now + TURN_MS;
}
const teamById = (lg, id) => lg.teams.find(t => t.id === id);
function rostered(lg) {
    const s = new Set();
    for (const t of lg.teams) t.players.forEach(id => s.add(id));
    return s;
}
const freeAgents = lg => { const taken = rostered(lg); return PLAYERS.map(p => p.id).filter(id => !taken.has(id)).sort(byProjection); };
// the computer's pick (also made for a user whose turn ran out): best season projection at a
// position whose starting spots are not filled yet, else the best player left
function choosePlayer(lg, team) {
    const open = POSITIONS.filter(pos => team.players.filter(id => P[id].position === pos.name).length < pos.number).map(pos => pos.name);
    const free = freeAgents(lg);
    return free.find(id => open.includes(P[id].position)) || free[0];
}
function draftPick(lg, team, playerId, now) {
    const d = lg.draft;
    team.players.push(playerId);
    d.pick++;
    if (d.pick < lg.teams.length * TEAM_SIZE) return setDrafter(lg, now);
    d.status = 'final';
    d.current = null;
    d.expires = now;
    startSeason(lg, now);
}
// fills open starting spots with the best unlocked bench players of that position
function fillLineup(lg, team, now, ignoreLocks) {
    for (const pos of POSITIONS) {
        const mine = team.players.filter(id => P[id].position === pos.name).sort(byProjection);
        let starting = mine.filter(id => team.starters.has(id)).length;
        for (const id of mine) {
            if (starting >= pos.number) break;
            if (!team.starters.has(id) && (ignoreLocks || !isLocked(lg, P[id], now))) { team.starters.add(id); starting++; }
        }
    }
}
function startSeason(lg, now) {
    const ids = lg.draft.order, n = ids.length;
    for (const t of lg.teams) fillLineup(lg, t, now, true);
    const game = (week, home, away, extra) => Object.assign({ id: String(next.game++), week: week, home: home, away: away,
        is_playoff: false, game_desc: null, final_place: 0, home_desc: null, away_desc: null }, extra);
    for (let w = 1; w <= REGULAR_WEEKS; w++) {   // round robin twice, circle method on the join order
        const k = (w - 1) % (n - 1), rest = ids.slice(1);
        const circle = [ids[0]].concat(rest.slice(k), rest.slice(0, k));
        for (let j = 0; j < n / 2; j++) {
            const pair = (j + w) % 2 ? [circle[n - 1 - j], circle[j]] : [circle[j], circle[n - 1 - j]];
            lg.games.push(game(w, pair[0], pair[1]));
        }
    }
    [['1st Seed', '4th Seed', 'Semifinal', 0], ['2nd Seed', '3rd Seed', 'Semifinal', 0],
        ['5th Seed', '8th Seed', 'Consolation', 0], ['6th Seed', '7th Seed', 'Consolation', 0]].forEach(x =>
        lg.games.push(game(REGULAR_WEEKS + 1, null, null, { home_desc: x[0], away_desc: x[1], game_desc: x[2], is_playoff: true })));
    [['Semifinal 1 Winner', 'Semifinal 2 Winner', 'Championship', 1], ['Semifinal 1 Loser', 'Semifinal 2 Loser', '3rd Place Game', 3],
        ['Consolation 1 Winner', 'Consolation 2 Winner', '5th Place Game', 5], ['Consolation 1 Loser', 'Consolation 2 Loser', '7th Place Game', 7]].forEach(x =>
        lg.games.push(game(REGULAR_WEEKS + 2, null, null, { home_desc: x[0], away_desc: x[1], game_desc: x[2], is_playoff: true, final_place: x[3] })));
    for (const g of lg.games) {   // the weeks already played keep the lineups the season started with
        if (g.week >= CURRENT_WEEK || !g.home) continue;
        g.frozen = {};
        for (const side of ['home', 'away']) {
            const starters = Array.from(teamById(lg, g[side]).starters);
            g.frozen[side] = { starters: starters, score: Math.round(starters.reduce((s, id) => s + (P[id].weekly[g.week] ? P[id].weekly[g.week].points : 0), 0)) };
        }
    }
}
const inSeason = lg => lg.draft.status === 'final';
const isLocked = (lg, p, now) => inSeason(lg) && played(p, CURRENT_WEEK, now);
function liveScore(team, week, now) {
    let sum = 0;
    for (const id of team.starters) if (played(P[id], week, now)) sum += P[id].weekly[week].points;
    return Math.round(sum);
}
function gameScores(lg, g, now) {
    if (g.frozen) return [g.frozen.home.score, g.frozen.away.score];
    if (g.home && g.week === CURRENT_WEEK) return [liveScore(teamById(lg, g.home), g.week, now), liveScore(teamById(lg, g.away), g.week, now)];
    return [0, 0];
}
function gameStatus(g) {
    if (g.is_playoff || g.week > CURRENT_WEEK) return 'pending';
    return g.week < CURRENT_WEEK ? 'final' : 'ongoing';
}
// wins, losses, ties, total points from the final regular-season games; rank 1..8 (join order before the season)
function standings(lg) {
    const st = new Map();
    lg.teams.forEach((t, i) => st.set(t.id, { wins: 0, losses: 0, ties: 0, total_points: 0, games: 0, streak: 0, run: 0, rank: i + 1, order: i }));
    for (const g of lg.games) {
        if (!g.frozen) continue;
        const h = st.get(g.home), a = st.get(g.away), hs = g.frozen.home.score, as = g.frozen.away.score;
        h.total_points += hs; a.total_points += as; h.games++; a.games++;
        for (const [x, mine, theirs] of [[h, hs, as], [a, as, hs]]) {
            if (mine > theirs) { x.wins++; x.run++; x.streak = Math.max(x.streak, x.run); }
            else { if (mine < theirs) x.losses++; else x.ties++; x.run = 0; }
        }
    }
    if (inSeason(lg)) {
        Array.from(st.values()).sort((x, y) => y.wins - x.wins || y.ties - x.ties || y.total_points - x.total_points || x.order - y.order)
            .forEach((x, i) => { x.rank = i + 1; });
    }
    return st;
}
// every team of every league in its season, best points per game first
function leaderboard() {
    const rows = [];
    for (const lg of Object.values(leagues)) {
        if (!inSeason(lg)) continue;
        const st = standings(lg);
        for (const t of lg.teams) {
            const s = st.get(t.id);
            rows.push({ lg: lg, team: t, score: Math.round(s.total_points / Math.max(1, s.games) * 100) / 100, total: s.total_points });
        }
    }
    rows.sort((x, y) => y.score - x.score || y.total - x.total || x.team.id - y.team.id);
    rows.forEach((row, i) => { row.rank = i + 1; });
    return rows;
}
function removeStaleTrades(lg) {
    lg.trades = lg.trades.filter(tr => teamById(lg, tr.trader).players.includes(tr.give) && teamById(lg, tr.tradee).players.includes(tr.receive));
}
function swapPlayer(lg, team, out, into, now) {
    const wasStarting = team.starters.delete(out);
    team.players[team.players.indexOf(out)] = into;
    if (wasStarting && P[out].position === P[into].position) team.starters.add(into);
    if (team.user.computer) fillLineup(lg, team, now);
}
function executeTrade(lg, tr, now) {
    swapPlayer(lg, teamById(lg, tr.trader), tr.give, tr.receive, now);
    swapPlayer(lg, teamById(lg, tr.tradee), tr.receive, tr.give, now);
    lg.trades = lg.trades.filter(x => x !== tr);
    removeStaleTrades(lg);
}
// runs on every request touching a league: the clock, the computer teams' picks and trade answers
function tick(lg, now) {
    const d = lg.draft;
    while (d.status === 'ongoing') {
        const team = teamById(lg, d.current);
        if (!team.user.computer && now < d.expires) break;
        draftPick(lg, team, choosePlayer(lg, team), now);
    }
    if (!inSeason(lg)) return;
    for (const tr of lg.trades.slice()) {
        const tradee = teamById(lg, tr.tradee);
        if (!tradee.user.computer || !lg.trades.includes(tr)) continue;
        // a computer team takes a trade when the player it gets has at least the season points of the one it gives
        const ok = !isLocked(lg, P[tr.give], now) && !isLocked(lg, P[tr.receive], now) &&
            seasonStats(P[tr.give], now).points >= seasonStats(P[tr.receive], now).points;
        if (ok) executeTrade(lg, tr, now);
        else lg.trades = lg.trades.filter(x => x !== tr);
    }
}

// ---------------------------------------------------------------- JSON shapes the models parse
function playerJson(p, lg, team, now, detail) {
    const o = {
        id: p.id, first_name: p.first_name, last_name: p.last_name, position: p.position, team_name: NFL[p.team][1],
        feeder_list: NFL[p.team][1].toLowerCase().replace(/ /g, '-'), twitter_handle: p.twitter_handle, bye_week: p.bye_week,
        locked: lg ? isLocked(lg, p, now) : played(p, CURRENT_WEEK, now), starting: !!team && team.starters.has(p.id),
        weekly_projection: p.proj[CURRENT_WEEK], season_projection: p.season_projection,
        season_stats: seasonStats(p, now), last_season_stats: p.last_season_stats, schedule: {}
    };
    if (team) { o.team_id = team.id; o.owner_name = team.user.name; }
    for (let w = 1; w <= WEEKS; w++) {
        if ((detail || w === CURRENT_WEEK) && nflWeeks[w][p.team]) o.schedule[w] = scheduleEntry(p, w);
    }
    if (detail) {
        o.weekly_stats = [];
        for (let w = 1; w <= WEEKS; w++) if (played(p, w, now)) o.weekly_stats.push(p.weekly[w]);
        o.weekly_projections = Object.values(p.proj);
    }
    return o;
}
function teamJson(lg, t, now, st, withPlayers) {
    const s = st.get(t.id);
    return {
        id: t.id, fantasy_league_id: lg.id, user: userJson(t.user, false), wins: s.wins, losses: s.losses, ties: s.ties,
        rank: s.rank, total_points: s.total_points, players: withPlayers ? t.players.map(id => playerJson(P[id], lg, t, now)) : []
    };
}
function gameJson(lg, g, now) {
    const sc = gameScores(lg, g, now), status = gameStatus(g);
    const name = id => id ? teamById(lg, id).user.name : null;
    return {
        id: g.id, fantasy_league_id: lg.id, week: g.week, is_playoff: g.is_playoff, game_desc: g.game_desc,
        final_place: g.final_place, status: status, home_team_id: g.home, away_team_id: g.away,
        home_team_desc: g.home_desc || name(g.home), away_team_desc: g.away_desc || name(g.away),
        home_team_score: sc[0], away_team_score: sc[1],
        winner_id: status === 'final' && sc[0] !== sc[1] ? (sc[0] > sc[1] ? g.home : g.away) : null
    };
}
function tradeJson(tr) {
    return { id: tr.id, created_at: isoZ(tr.created), trader_id: tr.trader, tradee_id: tr.tradee,
        trader_give_player_id: tr.give, trader_receive_player_id: tr.receive };
}
const visibleTrades = (lg, team) => lg.trades.filter(tr => team && (tr.trader === team.id || tr.tradee === team.id)).map(tradeJson);
// full: rosters, free agents, games and the user's trades; the league list sends the rest only
function leagueJson(lg, user, now, full) {
    const st = standings(lg), d = lg.draft, n = d.order.length;
    const round = d.status === 'pending' ? 0 : Math.min(TEAM_SIZE, Math.floor(d.pick / n) + 1);
    const mine = lg.teams.find(t => t.user === user);
    return {
        id: lg.id, name: lg.name, pid: lg.pid, is_private: lg.is_private, league_size: LEAGUE_SIZE, team_count: lg.teams.length,
        team_size: TEAM_SIZE, current_week: CURRENT_WEEK, positions: POSITIONS,
        fantasy_draft: {
            // order: this round's picking order (the app reverses the rounds of the other parity)
            fantasy_league_id: lg.id, status: d.status, order: round % 2 ? d.order : d.order.slice().reverse(), current_drafter_id: d.current,
            round: round, turn_expires_at: isoOffset(d.expires)
        },
        fantasy_teams: lg.teams.map(t => teamJson(lg, t, now, st, full)),
        free_agents: full ? freeAgents(lg).map(id => playerJson(P[id], lg, null, now)) : [],
        fantasy_games: full ? lg.games.map(g => gameJson(lg, g, now)) : [],
        trades: full ? visibleTrades(lg, mine) : []
    };
}

// ---------------------------------------------------------------- handlers
function league(id, now) {
    const lg = leagues[id];
    if (!lg) fail(404, 'League not found.');
    tick(lg, now);
    return lg;
}
function myTeam(lg, user) {
    const team = lg.teams.find(t => t.user === user);
    if (!team) fail(403, 'You are not in this league.');
    return team;
}
function ownTeam(lg, user, teamId) {
    const team = myTeam(lg, user);
    if (team.id !== teamId) fail(403, 'That is not your team.');
    return team;
}
function rosterPlayer(team, id) {
    if (!team.players.includes(id)) fail(422, (P[id] ? P[id].first_name + ' ' + P[id].last_name : 'That player') + ' is not on the roster of ' + team.user.name + '.');
    return P[id];
}
function unlocked(lg, p, now) {
    if (isLocked(lg, p, now)) fail(422, p.first_name + ' ' + p.last_name + ' is locked: his game has started.');
    return p;
}
function season(lg) { if (!inSeason(lg)) fail(422, 'The season has not started yet.'); }

function signUp(q) {
    const u = q.user || {}, name = String(u.name || '').trim(), email = String(u.email || '').trim().toLowerCase();
    if (!name || !email || !u.password) fail(422, 'Name, email and password are required.');
    if (!/^[^@\s]+@[^@\s]+$/.test(email)) fail(422, 'Email is invalid.');
    if (byEmail[email]) fail(422, 'Email has already been taken.');
    const salt = crypto.randomBytes(16).toString('hex');
    const user = { id: String(next.user++), name: name, email: email, salt: salt, hash: hashPassword(u.password, salt),
        token: crypto.randomBytes(20).toString('hex'), current_award: 'waterboy' };
    users[user.id] = byEmail[email] = byToken[user.token] = user;
    return [201, { user: userJson(user, true) }];
}
function signIn(q) {
    const u = q.user || {}, user = byEmail[String(u.email || '').trim().toLowerCase()];
    if (!user || hashPassword(u.password || '', user.salt) !== user.hash) fail(401, 'Invalid email or password.');
    return [200, { user: userJson(user, true) }];
}
function resetPassword(q) {
    const email = String((q.user || {}).email || '').trim().toLowerCase();
    if (!byEmail[email]) fail(404, 'No account found for ' + email + '.');
    byEmail[email].reset_token = crypto.randomBytes(20).toString('hex');
    return [200, { success: 'Password reset instructions have been sent to ' + email + '.' }];
}
function setAward(q) {
    const user = auth(q), award = String(q.award || '').toLowerCase();
    if (!awardsOf(user).includes(award)) fail(422, 'You have not earned that award.');
    user.current_award = award;
    return [200, { user: userJson(user, true) }];
}
function profile(q, m, now) {
    auth(q);
    const user = users[m[1]];
    if (!user) fail(404, 'User not found.');
    const board = leaderboard(), o = userJson(user, false);
    o.fantasy_teams = teamsOf(user).map(x => {
        tick(x.lg, now);
        const t = teamJson(x.lg, x.team, now, standings(x.lg), false), row = board.find(b => b.team === x.team);
        t.league_name = x.lg.name;
        t.leaderboard_rank = row ? row.rank : 0;
        return t;
    });
    return [200, { user: o }];
}
function leaders(q, m, now) {
    const user = auth(q);
    Object.values(leagues).forEach(lg => tick(lg, now));
    const rows = leaderboard().filter(row => row.rank <= 50 || row.team.user === user);
    return [200, { leaders: rows.map(row => ({ league_id: row.lg.id, team_id: row.team.id, league_name: row.lg.name,
        rank: row.rank, score: row.score, user: userJson(row.team.user, false) })) }];
}
function listLeagues(q, m, now) {
    const user = auth(q);
    const list = teamsOf(user).map(x => { tick(x.lg, now); return { fantasy_league: leagueJson(x.lg, user, now, false) }; });
    return [200, { user: userJson(user, true), fantasy_leagues: list }];
}
function getLeague(q, m, now) {
    const user = auth(q), lg = league(m[1], now);
    myTeam(lg, user);
    // each look at a league still filling brings in one more computer team
    if (lg.draft.status === 'pending') { addTeam(lg, computerUser(), now, user); tick(lg, now); }
    return [200, { fantasy_league: leagueJson(lg, user, now, true) }];
}
function getFreeAgents(q, m, now) {
    const user = auth(q), lg = league(m[1], now);
    myTeam(lg, user);
    return [200, { free_agents: freeAgents(lg).map(id => playerJson(P[id], lg, null, now)) }];
}
function joinPublic(q, m, now) {
    const user = auth(q);
    let lg = Object.values(leagues).find(x => !x.is_private && x.draft.status === 'pending' && !x.teams.some(t => t.user === user));
    if (lg) tick(lg, now); else lg = newLeague(user, false, now);
    addTeam(lg, user, now, user);
    tick(lg, now);
    return [200, { fantasy_league: leagueJson(lg, user, now, true) }];
}
function createPrivate(q, m, now) {
    const user = auth(q), lg = newLeague(user, true, now);
    addTeam(lg, user, now, user);
    return [200, { fantasy_league: leagueJson(lg, user, now, true) }];
}
function joinPrivate(q, m, now) {
    const user = auth(q), pid = String(q.pid || '').trim().toUpperCase();
    if (!pid) fail(422, 'Please enter a league ID.');
    const lg = byPid[pid];
    if (!lg) fail(404, 'No league found with ID ' + pid + '.');
    tick(lg, now);
    if (lg.teams.some(t => t.user === user)) fail(422, 'You are already in this league.');
    if (lg.draft.status !== 'pending') fail(422, 'That league is full.');
    addTeam(lg, user, now, user);
    tick(lg, now);
    return [200, { fantasy_league: leagueJson(lg, user, now, true) }];
}
function getTeam(q, m, now) {
    auth(q);
    const lg = league(m[1], now), team = teamById(lg, m[2]);
    if (!team) fail(404, 'Team not found.');
    return [200, { fantasy_team: teamJson(lg, team, now, standings(lg), true) }];
}
function draft(q, m, now) {
    const user = auth(q), lg = league(m[1], now), team = ownTeam(lg, user, m[2]);
    if (lg.draft.status !== 'ongoing') fail(422, 'The draft is not in progress.');
    if (lg.draft.current !== team.id) fail(422, 'It is not your turn to pick.');
    if (!P[q.player_id]) fail(404, 'Player not found.');
    if (!freeAgents(lg).includes(q.player_id)) fail(422, 'That player has already been drafted.');
    draftPick(lg, team, q.player_id, now);
    tick(lg, now);
    // the team, free agents and draft: the app updates its cached league in place from these
    const full = leagueJson(lg, user, now, true);
    return [200, { fantasy_team: full.fantasy_teams.find(t => t.id === team.id), free_agents: full.free_agents, fantasy_draft: full.fantasy_draft }];
}
function addDrop(q, m, now) {
    const user = auth(q), lg = league(m[1], now), team = ownTeam(lg, user, m[2]);
    season(lg);
    const drop = unlocked(lg, rosterPlayer(team, q.drop_player_id), now);
    const add = P[q.add_player_id];
    if (!add || !freeAgents(lg).includes(add.id)) fail(422, 'That player is not a free agent.');
    unlocked(lg, add, now);
    swapPlayer(lg, team, drop.id, add.id, now);
    removeStaleTrades(lg);
    FEED.push({ id: FEED[FEED.length - 1].id + 1, name: 'Fantasy Desk', screen_name: 'fantasydesk', role: 'Analyst',
        user_id: String(hash('fantasydesk')), created_at: twitterDate(now), text: team.user.name + ' added ' + add.first_name +
        ' ' + add.last_name + ' and dropped ' + drop.first_name + ' ' + drop.last_name + ' (' + lg.name + ').' });
    return [200, { fantasy_team: teamJson(lg, team, now, standings(lg), true), free_agents: freeAgents(lg).map(id => playerJson(P[id], lg, null, now)) }];
}
function editLineup(q, m, now) {
    const user = auth(q), lg = league(m[1], now), team = ownTeam(lg, user, m[2]);
    season(lg);
    const bench = q.bench_player_id ? unlocked(lg, rosterPlayer(team, q.bench_player_id), now) : null;
    const add = unlocked(lg, rosterPlayer(team, q.add_player_id), now);
    if (team.starters.has(add.id)) fail(422, add.first_name + ' ' + add.last_name + ' is already starting.');
    if (bench) {
        if (!team.starters.has(bench.id)) fail(422, bench.first_name + ' ' + bench.last_name + ' is not in the starting lineup.');
        if (bench.position !== add.position) fail(422, 'Only players of the same position can swap.');
        team.starters.delete(bench.id);
    } else {
        const pos = POSITIONS.find(x => x.name === add.position);
        if (team.players.filter(id => team.starters.has(id) && P[id].position === add.position).length >= pos.number) {
            fail(422, 'There is no open ' + add.position + ' spot in the lineup.');
        }
    }
    team.starters.add(add.id);
    return [200, { fantasy_team: teamJson(lg, team, now, standings(lg), true) }];
}
function createTrade(q, m, now) {
    const user = auth(q), lg = league(m[1], now), trader = ownTeam(lg, user, q.trader_id);
    season(lg);
    const tradee = teamById(lg, q.tradee_id);
    if (!tradee || tradee === trader) fail(422, 'Choose another team of this league to trade with.');
    const give = unlocked(lg, rosterPlayer(trader, q.trader_give_player_id), now);
    const receive = unlocked(lg, rosterPlayer(tradee, q.trader_receive_player_id), now);
    lg.trades.push({ id: String(next.trade++), created: now, trader: trader.id, tradee: tradee.id, give: give.id, receive: receive.id });
    return [200, { trades: visibleTrades(lg, trader) }];
}
function findTrade(lg, id) {
    const tr = lg.trades.find(x => x.id === id);
    if (!tr) fail(404, 'That trade is no longer open.');
    return tr;
}
function acceptTrade(q, m, now) {
    const user = auth(q), lg = league(m[1], now), team = myTeam(lg, user), tr = findTrade(lg, m[2]);
    if (tr.tradee !== team.id) fail(403, 'Only the team a trade is offered to can accept it.');
    unlocked(lg, P[tr.give], now);
    unlocked(lg, P[tr.receive], now);
    executeTrade(lg, tr, now);
    return [200, { fantasy_league: leagueJson(lg, user, now, true) }];
}
function declineTrade(q, m, now) {   // the tradee declines, the trader cancels
    const user = auth(q), lg = league(m[1], now), team = myTeam(lg, user), tr = findTrade(lg, m[2]);
    if (tr.tradee !== team.id && tr.trader !== team.id) fail(403, 'That trade is not yours.');
    lg.trades = lg.trades.filter(x => x !== tr);
    return [200, { trades: visibleTrades(lg, team) }];
}
function getGame(q, m, now) {
    auth(q);
    const lg = league(m[1], now), g = lg.games.find(x => x.id === m[2]);
    if (!g) fail(404, 'Game not found.');
    const o = gameJson(lg, g, now);
    for (const side of ['home', 'away']) {   // the side's starters with their numbers for that week
        const team = g[side] && teamById(lg, g[side]);
        const ids = g.frozen ? g.frozen[side].starters : team ? team.players.filter(id => team.starters.has(id)) : [];
        o[side + '_team_stats'] = ids.map(id => {
            const p = P[id], sp = playerJson(p, lg, null, now);
            sp.starting = true;
            sp.weekly_projection = p.proj[g.week];
            sp.schedule = scheduleEntry(p, g.week) || undefined;
            if (played(p, g.week, now)) sp.stats = p.weekly[g.week];
            return sp;
        });
    }
    return [200, { fantasy_game: o }];
}
function getPlayer(q, m, now) {
    const p = P[m[1]];
    if (!p) fail(404, 'Player not found.');
    return [200, { player: playerJson(p, null, null, now, true) }];
}
// newest first, at most 20: newer than end_id, older than start_id, or the newest
function feed(q) {
    const names = String(q.feeder_list || '').split(',').map(s => s.trim()).filter(Boolean);
    if (!names.length) fail(422, 'feeder_list is required.');
    const words = names.map(n => new RegExp('\\b' + n.replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + '\\b', 'i'));
    let items = FEED.filter(it => words.some(re => re.test(it.text) || re.test(it.name)));
    if (q.end_id) items = items.filter(it => it.id > Number(q.end_id)).slice(0, 20);
    else if (q.start_id) items = items.filter(it => it.id < Number(q.start_id)).slice(-20);
    else items = items.slice(-20);
    return [200, { tweets: items.reverse().map(it => ({ id_str: String(it.id), text: it.text, name: it.name,
        screen_name: it.screen_name, role: it.role, user_id: it.user_id, created_at: it.created_at,
        profile_image_url: 'http://127.0.0.1:' + PORT + '/api/v1/feed/images/' + it.screen_name + '_normal.png' })) }];
}

const ROUTES = [
    ['POST', /^\/api\/v1\/users$/, signUp],
    ['POST', /^\/api\/v1\/users\/sign_in$/, signIn],
    ['POST', /^\/api\/v1\/users\/send_password_reset$/, resetPassword],
    ['GET', /^\/api\/v1\/users\/([^/]+)$/, profile],
    ['POST', /^\/api\/v1\/award$/, setAward],
    ['GET', /^\/api\/v1\/leaders$/, leaders],
    ['GET', /^\/api\/v1\/fantasy_leagues$/, listLeagues],
    ['GET', /^\/api\/v1\/fantasy_leagues\/([^/]+)$/, getLeague],
    ['GET', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/free_agents$/, getFreeAgents],
    ['POST', /^\/api\/v1\/fantasy_seasons\/join_public_league$/, joinPublic],
    ['POST', /^\/api\/v1\/fantasy_seasons\/create_private_league$/, createPrivate],
    ['POST', /^\/api\/v1\/fantasy_seasons\/join_private_league$/, joinPrivate],
    ['GET', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/fantasy_teams\/([^/]+)$/, getTeam],
    ['POST', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/fantasy_teams\/([^/]+)\/draft$/, draft],
    ['POST', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/fantasy_teams\/([^/]+)\/add_drop$/, addDrop],
    ['POST', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/fantasy_teams\/([^/]+)\/edit_lineup$/, editLineup],
    ['POST', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/trades$/, createTrade],
    ['POST', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/trades\/([^/]+)\/accept$/, acceptTrade],
    ['POST', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/trades\/([^/]+)\/decline$/, declineTrade],
    ['GET', /^\/api\/v1\/fantasy_leagues\/([^/]+)\/fantasy_games\/([^/]+)$/, getGame],
    ['GET', /^\/api\/v1\/players\/([^/]+)$/, getPlayer],
    ['GET', /^\/api\/v1\/feed$/, feed]
];

http.createServer((req, res) => {
    let body = '';
    req.on('data', chunk => { body += chunk; });
    req.on('end', () => {
        let out;
        try {
            const u = url.parse(req.url, true), params = Object.assign({}, u.query);
            if (body) {
                try { Object.assign(params, JSON.parse(body)); } catch (e) { fail(400, 'The request body is not JSON.'); }
            }
            const route = ROUTES.find(r => r[0] === req.method && r[1].test(u.pathname));
            if (!route) fail(404, 'No such endpoint: ' + req.method + ' ' + u.pathname);
            out = route[2](params, u.pathname.match(route[1]), Date.now());
        } catch (e) {
            if (!(e instanceof ApiError)) console.error(e);
            out = [e.status || 500, { error: e.message }];
        }
        res.writeHead(out[0], { 'Content-Type': 'application/json; charset=utf-8' });
        res.end(JSON.stringify(out[1]));
    });
}).listen(PORT, '127.0.0.1', () => console.log('fantasy API stand-in on http://127.0.0.1:' + PORT));
