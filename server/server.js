// Local Parse Server for the app: PostgreSQL + PostGIS, files on disk (server/files/),
// pushes recorded by the stand-in adapter, reference data seeded from seed/seed.json.
'use strict';
const fs = require('fs');
const path = require('path');
// Log to stdout only, no ./logs folder (start.sh sends stdout to run/parse.log).
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const RecordingPushAdapter = require('../stubs/recording-push-adapter');

const PORT = +(process.env.PORT || 1337);
const APP_ID = 'YOUR_PARSE_APP_ID';          // App.java's values
const CLIENT_KEY = 'YOUR_PARSE_CLIENT_KEY';
const MASTER_KEY = process.env.MASTER_KEY || 'local-master-key';
const DATABASE_URI = process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse';
const SERVER_URL = `http://127.0.0.1:${PORT}/parse`;

async function main() {
  const server = new ParseServer({
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    databaseURI: DATABASE_URI,
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,           // ParseFile urls are built from this
    allowClientClassCreation: true,        // the hosted Parse created classes on first save
    enableAnonymousUsers: true,
    // the hosted Parse let clients read users and find them by email (event hosts, admins); Parse
    // Server always keeps email from guests ('*'), so logged-in users are given it
    enforcePrivateUsers: false,
    protectedFields: { _User: { authenticated: [] } },
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    filesAdapter: new FSFilesAdapter(),    // stores under ./files (cwd is server/)
    push: { adapter: new RecordingPushAdapter() },
    cloud: Parse => {
      // Every accepted push gets a _PushStatus row, with or without devices to send to.
      Parse.Cloud.afterSave('_PushStatus', req => { if (!req.original) RecordingPushAdapter.recordPushStatus(req.object); });
    },
    logLevel: process.env.LOG_LEVEL || 'info',
  });
  await server.start();
  const app = express();
  // Parse Server wants the master key for POST /push; the app sends pushes with its client key.
  app.use('/parse/push', (req, res, next) => {
    if (req.method === 'POST' && !req.get('X-Parse-Master-Key')) req.headers['x-parse-master-key'] = MASTER_KEY;
    next();
  });
  // Health answers ok only once the seed is in, so start.sh waits for it.
  let seeded = false;
  app.get('/parse/health', (req, res, next) => (seeded ? next() : res.status(503).json({ status: 'seeding' })));
  app.get('/test/pushes', (req, res) => res.json(RecordingPushAdapter.pushes));
  app.get('/donaPurchase/purchase.php', require('../stubs/payment-page'));
  app.use('/parse', server.app);
  await new Promise(resolve => app.listen(PORT, '127.0.0.1', resolve));
  await seed();
  seeded = true;
  console.log(`parse-server ready on ${SERVER_URL}`);
}

// Inserts each seed row whose key value is not there yet; {"__file": name} uploads seed/<name>.
async function seed() {
  const dir = path.join(__dirname, 'seed');
  const data = JSON.parse(fs.readFileSync(path.join(dir, 'seed.json'), 'utf8'));
  const call = async (method, url, body, type = 'application/json') => {
    const res = await fetch(SERVER_URL + url, { method, body, headers: {
      'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': type } });
    if (!res.ok) throw new Error(`${method} ${url}: ${res.status} ${await res.text()}`);
    return res.json();
  };
  const uploaded = {};
  for (const [className, { key, rows }] of Object.entries(data)) {
    for (const row of rows) {
      const where = encodeURIComponent(JSON.stringify({ [key]: row[key] }));
      if ((await call('GET', `/classes/${className}?limit=1&where=${where}`)).results.length) continue;
      const obj = {};
      for (const [k, v] of Object.entries(row)) {
        if (v && v.__file && !uploaded[v.__file]) {   // seed files are PNGs
          uploaded[v.__file] = await call('POST', `/files/${v.__file}`, fs.readFileSync(path.join(dir, v.__file)), 'image/png');
        }
        obj[k] = v && v.__file ? { __type: 'File', ...uploaded[v.__file] } : v;
      }
      await call('POST', `/classes/${className}`, JSON.stringify(obj));
    }
    // Reference data: anyone may read it, only the master key may change it.
    const read = { '*': true }, none = {};
    await call('PUT', `/schemas/${className}`, JSON.stringify({ className, classLevelPermissions: {
      find: read, get: read, count: read, create: none, update: none, delete: none, addField: none, protectedFields: { '*': [] } } }));
  }
  // Permissions (admins, rows made by operators) gets the columns that the app queries: PostgreSQL
  // answers a query on a column that the class lacks with an error, where the hosted Parse found nothing.
  const have = (await call('GET', '/schemas/Permissions').catch(() => ({ fields: null }))).fields;
  const fields = {};
  for (const f of ['Type', 'Country', 'AmutaName', 'UserEmail']) if (!have || !have[f]) fields[f] = { type: 'String' };
  if (Object.keys(fields).length) await call(have ? 'PUT' : 'POST', '/schemas/Permissions', JSON.stringify({ className: 'Permissions', fields }));
}

main().catch(e => { console.error(e); process.exit(1); });
