// Stand-in for the Google Places web service (autocomplete and details), which can't be reached
// here: a small local HTTP server answering the two requests the app makes, from the list below.
//   GET /maps/api/place/autocomplete/json?input=..&components=country:cc&key=..
//   GET /maps/api/place/details/json?placeid=..&key=..
// Port 1338 (PLACES_PORT overrides). Plain node, no dependencies.
'use strict';
const http = require('http');

const PLACES = [
  { name: 'Dizengoff Center', address: 'Dizengoff St 50, Tel Aviv-Yafo, Israel', country: 'IL', lat: 32.0753, lng: 34.7757 },
  { name: 'Azrieli Center', address: 'Menachem Begin Rd 132, Tel Aviv-Yafo, Israel', country: 'IL', lat: 32.0745, lng: 34.7918 },
  { name: 'Jaffa Port', address: 'Jaffa Port, Tel Aviv-Yafo, Israel', country: 'IL', lat: 32.0535, lng: 34.7508 },
  { name: 'Western Wall', address: 'Old City, Jerusalem, Israel', country: 'IL', lat: 31.7767, lng: 35.2345 },
  { name: 'Bahai Gardens', address: 'Yefe Nof St 45, Haifa, Israel', country: 'IL', lat: 32.8143, lng: 34.9867 },
  { name: 'Central Park', address: 'New York, NY, USA', country: 'US', lat: 40.7829, lng: -73.9654 },
  { name: 'Trafalgar Square', address: 'London WC2N 5DN, United Kingdom', country: 'GB', lat: 51.5080, lng: -0.1281 },
  { name: 'Brandenburg Gate', address: 'Pariser Platz, 10117 Berlin, Germany', country: 'DE', lat: 52.5163, lng: 13.3777 },
].map((p, i) => ({ ...p, place_id: 'local-place-' + (i + 1), description: p.name + ', ' + p.address }));

function autocomplete(q) {
  const input = (q.get('input') || '').trim().toLowerCase();
  if (!input) return { status: 'INVALID_REQUEST', predictions: [] };
  // components=country:il|country:us ; an empty country ("country:") filters nothing.
  const countries = (q.get('components') || '').split('|')
    .map(c => c.trim().toLowerCase()).filter(c => c.startsWith('country:'))
    .map(c => c.slice('country:'.length)).filter(c => c);
  const predictions = PLACES
    .filter(p => countries.length === 0 || countries.includes(p.country.toLowerCase()))
    .filter(p => p.description.toLowerCase().includes(input))
    .map(p => ({ description: p.description, place_id: p.place_id }));
  return { status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions };
}

function details(q) {
  const id = q.get('placeid') || q.get('place_id');
  if (!id) return { status: 'INVALID_REQUEST' };
  const p = PLACES.find(x => x.place_id === id);
  if (!p) return { status: 'NOT_FOUND' };
  return { status: 'OK', result: { place_id: p.place_id, name: p.name, formatted_address: p.address,
    geometry: { location: { lat: p.lat, lng: p.lng } } } };
}

const ROUTES = { '/maps/api/place/autocomplete/json': autocomplete, '/maps/api/place/details/json': details };

const PORT = +(process.env.PLACES_PORT || 1338);
http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const route = req.method === 'GET' && ROUTES[url.pathname];
  res.writeHead(route ? 200 : 404, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(route ? route(url.searchParams) : { status: 'NOT_FOUND' }));
}).listen(PORT, '127.0.0.1', () => console.log(`places stand-in ready on http://127.0.0.1:${PORT}/maps/api/place`));
