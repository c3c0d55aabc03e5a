// Stand-in for push delivery to devices (what GCM/FCM did for the hosted Parse): a Parse Server
// push adapter that sends nothing and records each push (its query and data).
// Parse Server only calls send() for installations that have a device token, so the push itself is
// recorded from its _PushStatus row (server.js hooks recordPushStatus to afterSave of _PushStatus);
// send() adds the installations it would have gone to.
'use strict';

class RecordingPushAdapter {
  getValidPushTypes() { return ['android', 'ios', 'osx', 'tvos', 'fcm', 'web', 'expo']; }

  send(body, installations, pushStatusId) {
    let rec = RecordingPushAdapter.pushes.find(p => p.pushStatus === pushStatusId);
    if (!rec) RecordingPushAdapter.pushes.push(rec = { at: new Date().toISOString(), pushStatus: pushStatusId, where: null, data: body.data, installations: [] });
    for (const i of installations) {
      rec.installations.push({ objectId: i.objectId, installationId: i.installationId, deviceType: i.deviceType, channels: i.channels });
    }
    // Report each device as transmitted so the _PushStatus ends as succeeded.
    return Promise.resolve(installations.map(i => ({ transmitted: true, device: { deviceToken: i.deviceToken, deviceType: i.deviceType } })));
  }

  static recordPushStatus(status) {
    let rec = RecordingPushAdapter.pushes.find(p => p.pushStatus === status.id);
    if (!rec) RecordingPushAdapter.pushes.push(rec = { at: new Date().toISOString(), pushStatus: status.id, installations: [] });
    rec.where = JSON.parse(status.get('query') || '{}');
    rec.data = JSON.parse(status.get('payload') || '{}');
  }
}
RecordingPushAdapter.pushes = [];
module.exports = RecordingPushAdapter;
