// Stand-in for the payment provider's purchase page (a billing service, not rebuilt here), which the
// app's payment screen loads in its web view from the payment_url_prefix setting. It always answers
// unpaid: GET /donaPurchase/purchase.php sends the page to donaprotocol://failed, the answer the app
// handles as a failed payment. server.js serves it.
'use strict';
module.exports = (req, res) => res.redirect(302, 'donaprotocol://failed');
